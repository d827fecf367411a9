/*
 * Orders devices by ascending short address, e.g. 3 before 7, through the shared stateless
 * INSTANCE.
 */
package app.dali;

import java.util.Comparator;

public final class AddressComparator implements Comparator {
    public static final AddressComparator INSTANCE = new AddressComparator();

    @Override
    public int compare(Object o1, Object o2) {
        return ((DaliDevice) o1).address - ((DaliDevice) o2).address;
    }
}

/*
 * Orders Unit objects by ascending index, returning the difference between the two indexes.
 */
package app.ble.auth;

import app.model.Unit;

import java.util.Comparator;

public final class UnitComparator implements Comparator {
    public static final UnitComparator instance = new UnitComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Unit) obj).index - ((Unit) obj2).index;
    }
}

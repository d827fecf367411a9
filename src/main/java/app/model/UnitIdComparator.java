/*
 * Orders Units by ascending id through subtraction. Arguments that are not Units throw
 * ClassCastException.
 */
package app.model;

import java.util.Comparator;

public final class UnitIdComparator implements Comparator {
    public static final UnitIdComparator INSTANCE = new UnitIdComparator();

    @Override
    public final int compare(Object first, Object second) {
        return ((Unit) first).id - ((Unit) second).id;
    }
}

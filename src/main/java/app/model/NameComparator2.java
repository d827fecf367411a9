/*
 * Orders Unit objects by name ignoring case; any other argument type makes compare throw
 * ClassCastException.
 */
package app.model;

import java.util.Comparator;

public final class NameComparator2 implements Comparator {
    public static final NameComparator2 INSTANCE = new NameComparator2();

    @Override
    public final int compare(Object unit1, Object unit2) {
        Unit u1 = (Unit) unit1;
        Unit u2 = (Unit) unit2;

        return u1.name().compareToIgnoreCase(u2.name());
    }
}

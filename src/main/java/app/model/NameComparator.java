/*
 * Orders Units by name, ignoring case. The raw Comparator casts both arguments, so passing
 * anything other than a Unit throws ClassCastException. BY_NAME is a shared instance.
 */
package app.model;

import java.util.Comparator;

public final class NameComparator implements Comparator {
    public static final NameComparator BY_NAME = new NameComparator();

    @Override // java.util.Comparator
    public final int compare(Object lhs, Object rhs) {
        Unit unit = (Unit) lhs;
        Unit unit2 = (Unit) rhs;
        return unit.name().compareToIgnoreCase(unit2.name());
    }
}

/*
 * Orders Cell objects by name with String.compareTo, so the order is case-sensitive; both
 * arguments must be Cell instances.
 */
package app.ui.handlers;

import app.model.Cell;

import java.util.Comparator;

public final class NameComparator implements Comparator
{
    public static final NameComparator INSTANCE = new NameComparator();
    
    @Override
    public final int compare(Object o1, Object o2)
    {
        Cell obj1 = (Cell)o1;
        Cell obj2 = (Cell)o2;
        return obj1.name.compareTo(obj2.name);
    }
}

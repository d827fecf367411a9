/*
 * Orders PositionedItem objects by getPosition2 in ascending order. The result is the difference
 * of the two positions, so positions 3 and 7 give -4.
 */
package app.util;

import app.model.PositionedItem;

import java.util.Comparator;

public final class PositionComparator implements Comparator
{
    public static final PositionComparator INSTANCE = new PositionComparator();

    @Override
    public final int compare(Object obj, Object obj2) {

        int i = ((PositionedItem) obj).getPosition2();
        int i2 = ((PositionedItem) obj2).getPosition2();

        return i - i2;
    }
}

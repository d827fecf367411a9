/*
 * Predicate that accepts cells whose unit exists, has a useCount of zero or less, and is visible.
 * It is shared through INSTANCE.
 */
package app.ui.handlers;

import app.model.Cell;
import app.model.Unit;

public final class UnitNotInUseFilter
implements Predicate {
    public static final UnitNotInUseFilter INSTANCE;

    static {
        INSTANCE = new UnitNotInUseFilter();
    }

    @Override
    public final boolean accept(Cell mapItem) {
        Unit unit = mapItem.unit;
        return unit != null && unit.useCount <= 0 && unit.isVisible();
    }
}

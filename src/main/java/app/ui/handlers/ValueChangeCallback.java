/*
 * Turns a new value into whole minutes by integer division by 60, e.g. 150 becomes 2, and stores
 * it on the page's unit, marking it dirty, only when the minutes changed; labels refresh either
 * way.
 */
package app.ui.handlers;

import app.model.Unit;

public final class ValueChangeCallback implements ValueListener {
    public final UnitPage page;

    public ValueChangeCallback(UnitPage page) {
        this.page = page;
    }

    @Override
    public final void onValueChanged(int newValue) {
        UnitPage page = this.page;
        Unit unit = page.unit;
        int newMinutes = newValue / 60;
        int oldMinutes = unit.timeoutMinutes;
        boolean sync = false;
        if(newMinutes != oldMinutes) {
            unit.timeoutMinutes = newMinutes;
            unit.markDirty(sync, true);
        }

        page.refreshLabels();
    }
}

/*
 * Calls markDirty(false, true) on the stored unit only when the result is success; a failure
 * leaves the unit untouched.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.Unit;

public final class SaveOnConfirmCallback implements StateCallback {
    public final Unit unit;

    public SaveOnConfirmCallback(Unit unit) {
        this.unit = unit;
    }

    @Override public final void onResult(final boolean success) {
        Unit unit = this.unit;
        if (success)
            unit.markDirty(false, true);
    }
}

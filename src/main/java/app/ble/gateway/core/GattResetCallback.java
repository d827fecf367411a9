/*
 * StateCallback decorator that clears the unit's pending flag and then forwards the result to the
 * wrapped callback. Either field may be null, and a null field is skipped.
 */
package app.ble.gateway.core;

import app.model.Unit;

public final class GattResetCallback implements StateCallback {

    public final Unit session;

    public final StateCallback callback;

    public GattResetCallback(Unit unit, StateCallback stateCallback) {
        this.session = unit;
        this.callback = stateCallback;
    }

    @Override
    public final void onResult(boolean success) {
        Unit unit = this.session;
        StateCallback stateCallback = this.callback;
        if (unit != null) {
            // The flag is cleared before forwarding, so the wrapped callback already sees the unit
            // as not pending.
            unit.pending = false;
        }
        if (stateCallback != null) {
            stateCallback.onResult(success);
        }
    }
}

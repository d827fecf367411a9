/*
 * StateCallback that clears the session's pending flag and then passes the result on to the
 * wrapped callback. Null fields are skipped, and the behaviour matches GattResetCallback.
 */
package app.ble.gateway.core;

import app.model.Unit;

public final class GattResetChain implements StateCallback {
    public final Unit session;
    public final StateCallback callback;

    public GattResetChain(Unit unit, StateCallback stateCallback) {
        this.session = unit;
        this.callback = stateCallback;
    }

    @Override
    public final void onResult(boolean success) {
        Unit session = this.session;
        StateCallback callback = this.callback;
        if (session != null) {
            session.pending = false;
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }
}

/*
 * After a completed operation, refreshes the dispatcher's unit with both flags false. Nothing
 * happens without a unit or a connection, or when the result is false.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.Unit;

public final class RefreshCallback implements StateCallback {

    public final TouchDispatcher screen;

    public RefreshCallback(TouchDispatcher screen) {
        this.screen = screen;
    }

    @Override
    public final void onResult(boolean done) {
        TouchDispatcher dispatcher = this.screen;
        Unit u = dispatcher.unit;
        if (u == null || dispatcher.connection == null) {
            return;
        }
        if (done) {
            u.refresh(false, false);
        }
    }
}

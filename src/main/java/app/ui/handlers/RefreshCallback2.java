/*
 * Reloads the page on any result of the state operation, because the success flag is ignored.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;

public final class RefreshCallback2 implements StateCallback {
    public final RefreshPage owner;

    public RefreshCallback2(RefreshPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean success) {
        owner.reload();
    }

}

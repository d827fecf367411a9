/*
 * Reloads the stored device on its detail page once a state result arrives; the saved flag is
 * ignored, so the reload happens whether or not saving succeeded.
 */
package app.ui.handlers;

import app.dali.DaliDevice;
import app.ble.gateway.core.StateCallback;

public final class ReloadCallback implements StateCallback {
    public final DaliDetailPage owner;
    public final DaliDevice item;

    public ReloadCallback(DaliDetailPage owner, DaliDevice item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(boolean saved) {
        DaliDetailPage owner = this.owner;
        DaliDevice item = this.item;
        owner.reloadDevice(item);
    }
}

/*
 * Forwards a finished state step to the DALI detail page for the captured device. The boolean
 * result is ignored, so the page is notified on success and on failure.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.dali.DaliDevice;

public final class DaliDeviceCallback implements StateCallback {
    public final DaliDetailPage page;
    public final DaliDevice device;

    public DaliDeviceCallback(DaliDetailPage page, DaliDevice device) {
        this.page = page;
        this.device = device;
    }

    @Override
    public final void onResult(boolean z) {
        page.onDeviceReady(this.device);
    }
}

/*
 * State callback that, whatever outcome it is given, adds the captured device to the connect page
 * and then refreshes that page.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.dali.DaliDevice;

public final class ResultCallback implements StateCallback {
    public final ConnectPage page;
    public final DaliDevice item;

    public ResultCallback(ConnectPage page, DaliDevice item) {
        this.page = page;
        this.item = item;
    }

    @Override
    public final void onResult(boolean ignored) {
        page.addDevice(item);
        page.refresh();
    }
}

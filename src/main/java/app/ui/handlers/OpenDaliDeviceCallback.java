/*
 * Once the awaited state result arrives, opens the stored DaliDevice on its DaliDevicePage. The
 * boolean is ignored, so a false result opens it too.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.dali.DaliDevice;

public final class OpenDaliDeviceCallback
implements StateCallback {
    public final DaliDevicePage page;
    public final DaliDevice device;

    public OpenDaliDeviceCallback(DaliDevicePage daliDevicePage, DaliDevice daliDevice) {
        this.page = daliDevicePage;
        this.device = daliDevice;
    }

    @Override
    public final void onResult(boolean bl) {
        this.page.openDaliDevice(this.device);
    }
}

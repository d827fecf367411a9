/*
 * On success, attaches the upgrade page as controller of its pending update process and starts it.
 * On failure, drops the process and puts the page back to state 0.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.ble.gateway.core.UpdateProcess;

public final class PanelToggleCallback implements StateCallback {

    public final ExtendedUpgradePage panel;

    public PanelToggleCallback(ExtendedUpgradePage panel) {
        this.panel = panel;
    }

    @Override
    public final void onResult(boolean success) {
        ExtendedUpgradePage p = this.panel;
        if (success) {
            UpdateProcess u = p.updateProcess;
            u.controller = p;
            u.start();
        } else {
            p.updateProcess = null;
            p.setState(0);
        }
    }
}

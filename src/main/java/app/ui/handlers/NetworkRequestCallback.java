/*
 * Starts an UpdateProcess for the stored device whatever the result, since the success flag is
 * never read. The device's current status is passed where FirmwareCheckCallback passes a firmware
 * grade. The page becomes the process's controller, and aborted is set to true before start.
 */
package app.ui.handlers;

import java.util.Objects;

import app.ble.gateway.core.StateCallback;
import app.ble.gateway.core.UpdateProcess;
import app.core.Device;

public final class NetworkRequestCallback implements StateCallback {
    public final ExtendedUpgradePage owner;
    public final Device connection;

    public NetworkRequestCallback(ExtendedUpgradePage controller, Device connection) {
        this.owner = controller;
        this.connection = connection;
    }

    @Override public final void onResult(final boolean success) {
        ExtendedUpgradePage controller = this.owner;
        Device connection = this.connection;
        Objects.requireNonNull(controller);
        // The connection must be non-null because getStatus is called on it directly.
        controller.updateProcess = new UpdateProcess(connection, null, connection.getStatus(), false, false);
        controller.updateProcess.controller = controller;
        controller.updateProcess.aborted = true;
        controller.updateProcess.start();
    }
}

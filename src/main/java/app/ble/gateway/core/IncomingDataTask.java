/*
 * Runnable that passes received bytes to the target connection's readIncomingState, but only while
 * that connection is open.
 */
package app.ble.gateway.core;

import app.util.CasaLog;

import java.io.IOException;

public final class IncomingDataTask implements Runnable {

    public final DeviceAction device;

    public final byte[] data;

    public IncomingDataTask(DeviceAction deviceAction, byte[] data) {
        this.device = deviceAction;
        this.data = data;
    }

    @Override
    public final void run() {
        DeviceAction deviceAction = this.device;
        byte[] data = this.data;
        try {
            DeviceConnection deviceConnection = deviceAction.target;
            // The state is checked when the task runs, not when it is queued, so data that arrives
            // after the connection closes is dropped.
            if (deviceConnection.connectionState == ConnectionState.ConnectionOpened) {
                deviceConnection.readIncomingState(data);
            }
        } catch (IOException e) {
            CasaLog.error("readInomingState failed " + e, e);
        }
    }
}

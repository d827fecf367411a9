/*
 * Finishes one crash report request. The queue head is removed only if it is this device, so a
 * late callback cannot drop another device's entry, and the next report is requested only while
 * entries remain. That request is made after the queue lock is released.
 */
package app.ble.gateway.core;

import app.util.CasaLog;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class CrashReportDoneCallback implements StateCallback {
    public final BluetoothConnector connector;
    public final DeviceConnection device;

    public CrashReportDoneCallback(BluetoothConnector connector, DeviceConnection device) {
        this.connector = connector;
        this.device = device;
    }

    @Override
    public final void onResult(boolean success) {
        BluetoothConnector connector = this.connector;
        DeviceConnection device = this.device;
        CasaLog.info("done crash report success=" + success + " device=" + device);
        synchronized (connector.crashReportQueue) {
            if (!connector.crashReportQueue.isEmpty() && (connector.crashReportQueue.get(0) == device)) {
                connector.crashReportQueue.remove(0);
            }
            if (connector.crashReportQueue.isEmpty())
                return;
        }
        connector.requestNextCrashReport();
    }
}

/*
 * Queues a control-write step that clears the device's crash report, with the given callback
 * attached and a timeout of 15000; run() only enqueues it, so the step runs when the device's
 * action queue reaches it.
 */
package app.ble.gateway.core;

import app.util.CasaLog;

public final class ClearCrashReportRunnable  implements Runnable {
    public final DeviceConnection device;
    public final StateCallback callback;

    public ClearCrashReportRunnable(DeviceConnection device, StateCallback callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DeviceConnection device = this.device;
        StateCallback callback = this.callback;
        CasaLog.info(device + " clear crash report");
        ControlWriteStep action = new ControlWriteStep(device, device);
        action.callbackHandle = callback;
        action.timeout = 15000;
        device.enqueueAction(action);
    }
}

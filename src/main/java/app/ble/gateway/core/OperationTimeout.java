/*
 * Times out a DeviceAction: an action that has not completed is flagged as timed out and
 * completed, finished on the device, and then told through onOperationDone.
 */
package app.ble.gateway.core;

public final class OperationTimeout implements Runnable {
    public final DeviceConnection device;
    public final DeviceAction operation;

    public OperationTimeout(DeviceConnection device, DeviceAction operation) {
        this.device = device;
        this.operation = operation;
    }

    @Override
    public final void run() {
        DeviceAction operation = this.operation;
        // An action that has already completed is left alone, so a timer that fires late does
        // nothing.
        if (!operation.completed) {
            operation.timedOut = true;
            operation.completed = true;
            this.device.finishAction(operation, true);
            operation.onOperationDone(operation);
        }
    }
}

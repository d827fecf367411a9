/*
 * Runnable that asks the action's target connection to poll, and does nothing else.
 */
package app.ble.gateway.core;

public final class PollTask implements Runnable {

    public final DeviceAction device;

    public PollTask(DeviceAction deviceAction) {
        this.device = deviceAction;
    }

    @Override
    public final void run() {
        this.device.target.poll();
    }
}

/*
 * Runnable whose run only checks that the action's target connection is non-null, throwing
 * NullPointerException otherwise.
 */
package app.ble.gateway.core;

import java.util.Objects;

public final class SessionCheckTask implements Runnable {

    public final DeviceAction device;

    public SessionCheckTask(DeviceAction deviceAction) {
        this.device = deviceAction;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(this.device.target);
    }
}

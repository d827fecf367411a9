package app.ble.auth;

import app.ble.gateway.core.DeviceConnection;

/**
 * A request waiting to be sent over a gateway link.
 */
public interface Task {
    DeviceConnection getDevice();

    void setDelay(long delay);

    void start();
}

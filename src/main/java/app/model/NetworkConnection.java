package app.model;

import app.ble.gateway.core.ConnectionState;
import app.ble.gateway.core.DeviceConnection;

/**
 * How a network is reached: the state of its connection and the device it goes through (none for
 * a demo network).
 */
public class NetworkConnection {
    public ConnectionState state = ConnectionState.ConnectionClosed;
    public DeviceConnection device;

    /**
     * state is a ConnectionState ordinal.
     */
    public void setState(int state, DeviceConnection device) {
        this.state = ConnectionState.all[state];
        this.device = device;
    }
}

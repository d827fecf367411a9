/*
 * StateCallback wrapper that sets the gateway's state to idle and then forwards the result to an
 * optional next callback.
 */
package app.ble.gateway.core;

import app.core.GatewayState;

public final class IdleStateCallback implements StateCallback {
    public final BluetoothGateway state;
    public final StateCallback next;

    public final void onResult(boolean success) {
        BluetoothGateway gateway = this.state;
        StateCallback next = this.next;
        // Idle is set whatever the outcome, before next runs.
        gateway.gatewayState = GatewayState.GatewayStateIdle;
        if (next != null) {
            next.onResult(success);
        }

    }

    public IdleStateCallback(BluetoothGateway state, StateCallback next) {
        this.state = state;
        this.next = next;
    }
}

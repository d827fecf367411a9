/*
 * Handles the answer to a bridge switch confirmation: when confirmed, disconnects the network's
 * currently active bridge, if there is one, and passes the requested bridge to the listener; a
 * refusal does nothing.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.hue.HueBridge;
import app.model.Network;

public final class NetworkListenerCallback implements StateCallback {
    public final Network network;
    public final BridgeListener listener;
    public final HueBridge request;

    public NetworkListenerCallback(Network network, BridgeListener callback, HueBridge request) {
        this.network = network;
        this.listener = callback;
        this.request = request;
    }

    @Override
    public final void onResult(boolean userConfirmed) {
        Network network = this.network;
        final BridgeListener callback = this.listener;
        final HueBridge request = this.request;
        if(userConfirmed) {
            HueBridge bridge = network.hueSettings.activeBridge;
            if(bridge != null) {
                // The disconnect runs before onBridgeSelected, so the old bridge is closed by the
                // time the listener sees the new one.
                bridge.disconnect();
            }

            callback.onBridgeSelected(request);
        }
    }
}

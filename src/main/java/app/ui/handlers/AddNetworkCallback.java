/*
 * Reacts to the result of a manager-access request made before adding a network to a unit: on
 * success it hands the captured network straight to a new CloudConnectCallback for the owning
 * page, and on failure it only logs.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.Network;
import app.util.CasaLog;

public final class AddNetworkCallback implements StateCallback {
    public final UnitEditPage   owner;
    public final Network        network;

    @Override // StateCallback
    public final void onResult(boolean success) {
        UnitEditPage    owner   = this.owner;
        Network         network = this.network;

        if (success) {
            // The cloud-connect step runs at once on the success thread, using the network
            // captured at construction rather than any value the page holds now.
            CloudConnectCallback callback = new CloudConnectCallback(owner);
            callback.onChange(network);
        } else {
            CasaLog.info("add network failed to get manager access");
        }

    }

    public AddNetworkCallback(UnitEditPage owner, Network network) {
        this.owner   = owner;
        this.network = network;
    }

}

/*
 * Asks the gateway to handle a state change for id. It skips the call only when flag is set and
 * the network already has a group with that id. With flag false, onStateChange is always called.
 */
package app.ble.gateway.core;

import app.model.Network;

public final class GroupFetchTask implements Runnable {

    public final BluetoothGateway gateway;
    public final boolean          flag;
    public final Network network;
    public final int id;

    public final void run() {
        BluetoothGateway gateway = this.gateway;
        boolean flag = this.flag;
        Network network = this.network;
        int id = this.id;
        if ((flag ? network.getGroup( id) : null) == null) {
            gateway.onStateChange(id);
        }
    }

    public GroupFetchTask( BluetoothGateway a_gateway, boolean flag, Network a_network, int a_id) {
        super();
        this.gateway = a_gateway;
        this.flag = flag;
        this.network = a_network;
        this.id = a_id;
    }
}

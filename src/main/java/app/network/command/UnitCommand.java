/*
 * A NetworkConfiguration for a given network that only passes the network on to its superclass.
 */
package app.network.command;

import app.ble.gateway.core.NetworkConfiguration;
import app.model.Network;

public class UnitCommand extends NetworkConfiguration {

    public UnitCommand(Network network) {
        super(network);
    }

}

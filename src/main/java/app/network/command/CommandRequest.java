/*
 * Holds one command addressed to a unit on a network: its type, its payload, an optional
 * DataHandler for the reply, an attempt counter and an expiry time.
 */
package app.network.command;

import app.ble.gateway.core.DataHandler;
import app.model.Network;
import app.model.Unit;

public class CommandRequest {

    public final Unit unit;
    public final Network network;
    public final CommandType type;
    public final byte[] payload;
    /**
     * Not final, so the reply handler can be replaced after the request is built.
     */
    public DataHandler callback;
    public int attempts;
    public long expiresAt;

    public CommandRequest(Unit unit, CommandType type, byte[] payload, DataHandler callback) {
        // The network is taken from unit.network, so this constructor needs a non-null unit.
        this(unit, unit.network, type, payload, callback);
    }

    public CommandRequest(Unit unit, Network network, CommandType type, byte[] payload, DataHandler callback) {
        this.unit = unit;
        this.network = network;
        this.type = type;
        this.payload = payload;
        this.callback = callback;
        // requests expire 30 seconds after creation
        this.expiresAt = System.currentTimeMillis() + 30000;
    }
}

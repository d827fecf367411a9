/*
 * Callback contract that receives a unit, a command type and raw bytes.
 */
package app.ble.gateway.core;

import app.network.command.CommandType;
import app.model.Unit;

public interface DataHandler {

    void handle(Unit unit, CommandType commandType, byte[] data);
}

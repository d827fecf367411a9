/*
 * Stores the reply to a parameter request on the unit, formatted by that parameter.
 */
package app.network.command;

import app.ble.gateway.core.DataHandler;
import app.model.Parameter;
import app.model.Unit;

public final class ParameterReplyCallback implements DataHandler {
    public final Parameter parameter;

    @Override
    public final void handle(Unit unit, CommandType commandType, byte[] data) {
        Parameter parameter = this.parameter;
        // Null data from a timeout or reconnect stores an empty string.
        unit.setParameterValue(data != null ? parameter.formatBytes(data) : "", parameter);
    }

    public ParameterReplyCallback(Parameter parameter) {
        this.parameter = parameter;
    }
}

/*
 * Applies a level message to a unit, or to the group the message resolves to when no unit matches.
 * lastLevel 1 selects the target; any other value, 0 when missing, sets it to the message's level.
 */
package app.gateway.wire;

import app.model.ValueControl;
import app.util.CasaLog;

public final class LastLevelHandler implements BackendGateway.Handler2 {
    public final BackendGateway wire;

    @Override
    public final void handle(Message2 message) {
        BackendGateway backendGateway = this.wire;
        ValueControl unit = message.getUnit(backendGateway.network);
        if (unit == null) {
            unit = message.resolveGroup(backendGateway.network);
        }
        boolean lastLevel = message.payload.optInt("lastLevel", 0) == 1;
        CasaLog.info(backendGateway + " lastlevel " + lastLevel + " target " + unit);
        if (lastLevel) {
            unit.select();
        } else {
            unit.setValue(message.getLevel());
        }
    }

    public LastLevelHandler(BackendGateway gw) {
        this.wire = gw;
    }
}

/*
 * Triggers the pulse at the message's index on the named unit, on when the level is above 0;
 * unknown units are ignored.
 */
package app.gateway.wire;

import app.model.Unit;

public final class PulseHandler implements BackendGateway.Handler2 {
    public final BackendGateway wire;

    @Override
    public final void handle(Message2 message) {
        Unit unit = message.getUnit(this.wire.network);
        if (unit != null) {
            unit.activatePulse(message.payload.optInt("index"), message.getLevel() > 0.0f);
        }
    }

    public PulseHandler(BackendGateway gw) {
        this.wire = gw;
    }
}

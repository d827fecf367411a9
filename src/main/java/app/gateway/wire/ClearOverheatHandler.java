/*
 * Handles clearOverheat: resolves the unit from the payload's "unit" id and asks the network's
 * gateway to clear its overheat status; unknown units are ignored.
 */
package app.gateway.wire;

import app.model.Unit;

public final class ClearOverheatHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		BackendGateway gateway = this.gateway;
		Unit unit = message.getUnit(gateway.network);
		if (unit != null) {
			gateway.network.gateway.clearOverheatStatus(unit);
		}
	}

	public ClearOverheatHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

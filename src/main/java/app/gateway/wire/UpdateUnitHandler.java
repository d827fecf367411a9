/*
 * Handles updateUnit: decodes the payload's hex state and applies it to the unit together with the
 * scene named by the payload's scene id; unknown units are ignored.
 */
package app.gateway.wire;

import app.model.BitState;
import app.model.Unit;

public final class UpdateUnitHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		BackendGateway gateway = this.gateway;
		Unit unit = message.getUnit(gateway.network);
		if (unit != null) {
			BitState fromHex = BitState.fromHex(message.payload.optString("state", null));
			unit.setState(fromHex, message.getScene(gateway.network));
		}
	}

	public UpdateUnitHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

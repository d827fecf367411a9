/*
 * Handles getParameter: looks up the unit and the fixture parameter for the payload's tag, then
 * hands both to the network gateway's setParameter; no reply is sent from here.
 */
package app.gateway.wire;

import app.model.Parameter;
import app.model.Unit;

public final class GetParameterHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 jsonMessage) {
		Unit unit = jsonMessage.getUnit(this.gateway.network);
		if (unit != null) {
			// A missing tag reads as 0.
			int tag = jsonMessage.payload.optInt("tag");
			Parameter parameter = unit.fixture.getParameter(tag);
			if (parameter != null) {
				unit.network.gateway.setParameter(parameter, unit);
			}
		}
	}

	public GetParameterHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

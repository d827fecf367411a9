/*
 * Handles updateTemp by passing the integer temp field, 0 if missing, to setIndex on the resolved
 * group or the network.
 */
package app.gateway.wire;

import app.model.ValueControl;

public final class TempHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		BackendGateway gateway = this.gateway;
		int temp = message.payload.optInt("temp", 0);
		ValueControl valueControl = message.resolveGroup(gateway.network);
		valueControl.setIndex(temp);
	}

	public TempHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

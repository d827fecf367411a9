/*
 * Handles updateWhiteColorBalance by passing the payload level to setBrightness on the resolved
 * group, or on the network when none is found.
 */
package app.gateway.wire;

import app.model.ValueControl;

public final class WhiteBalanceHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		ValueControl valueControl = message.resolveGroup(this.gateway.network);
		float level = message.getLevel();
		valueControl.setBrightness(level);
	}

	public WhiteBalanceHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

/*
 * Handles updateWhite by passing the payload level to setAlpha on the target group, or on the
 * network when no group resolves.
 */
package app.gateway.wire;

import app.model.ValueControl;

public final class SetWhiteHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		ValueControl valueControl = message.resolveGroup(this.gateway.network);
		float level = message.getLevel();
		valueControl.setAlpha(level);
	}

	public SetWhiteHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

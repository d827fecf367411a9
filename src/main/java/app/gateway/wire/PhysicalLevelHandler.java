/*
 * Handles setPhysicalLevel: reads level, min and max from the payload and forwards them, with the
 * unit, to the network gateway.
 */
package app.gateway.wire;

import app.model.Unit;

public final class PhysicalLevelHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		Unit unit = message.getUnit(this.gateway.network);
		if (unit != null) {
			float level = message.getLevel();
			// Missing bounds default to the range 0 to 1, and a missing level is 0.
			float minLevel = (float) message.payload.optDouble("min", 0.0);
			float maxLevel = (float) message.payload.optDouble("max", 1.0);
			this.gateway.network.gateway.setPhysicalLevel(level, minLevel, maxLevel, unit);
		}
	}

	public PhysicalLevelHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

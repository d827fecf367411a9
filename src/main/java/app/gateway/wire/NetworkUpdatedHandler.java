/*
 * Handles networkUpdated by reloading the network when the announced revision is newer than the
 * local one and no update is already running.
 */
package app.gateway.wire;

import app.util.CasaLog;

public final class NetworkUpdatedHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		BackendGateway gateway = this.gateway;
		int revision = message.payload.optInt("revision");
		// Example: with a local revision of 7, a payload of 8 triggers an update, while 7 or a
		// missing revision (read as 0) does not.
		if (gateway.network.revision < revision && !gateway.network.isUpdating()) {
			CasaLog.info(gateway.network + " updated");
			gateway.network.update(null);
		}
	}

	public NetworkUpdatedHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

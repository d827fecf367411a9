/*
 * Handles the activateTimers wire method by calling activateTimers on the network's gateway; the
 * message contents are not read.
 */
package app.gateway.wire;

public final class ActivateTimersHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		this.gateway.network.gateway.activateTimers();
	}

	public ActivateTimersHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

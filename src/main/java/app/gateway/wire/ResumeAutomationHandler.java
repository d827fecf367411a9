/*
 * Handles resumeAutomation by calling reset on the payload's group, or on the whole network when
 * no group resolves.
 */
package app.gateway.wire;

import app.model.ValueControl;

public final class ResumeAutomationHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		ValueControl valueControl = message.resolveGroup(this.gateway.network);
		valueControl.reset();
	}

	public ResumeAutomationHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

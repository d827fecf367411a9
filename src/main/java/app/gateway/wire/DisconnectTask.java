/*
 * Runnable that closes the CloudSocket's engine, but only when the socket currently has a
 * transport; otherwise it does nothing.
 */
package app.gateway.wire;

import app.net.socket.CloudSocket;

public final class DisconnectTask implements Runnable {

	public final CloudSocket gateway;

	@Override
	public final void run() {
		CloudSocket gateway = this.gateway;
		if (gateway.transport != null) {
			gateway.engine.close(1000, "", false);
		}
	}

	public DisconnectTask(CloudSocket gateway) {
		this.gateway = gateway;
	}
}

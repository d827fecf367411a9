/*
 * Listener that sets the reader's active flag to true whatever the request's outcome, then runs
 * the optional Runnable; io.finished is not consulted.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

final class DeviceReadyCallback implements DaliRequest.DoneListener {
	private final DaliDeviceReader device;
	private final Runnable onDone;

	DeviceReadyCallback( DaliDeviceReader device, Runnable onDone ) {
		this.device = device;
		this.onDone = onDone;
	}

	@Override
	public void onDone( DaliRequest io ) {
		final DaliDeviceReader device = this.device;
		final Runnable callback = this.onDone;
		device.active = true;
		if( callback != null ) callback.run();
	}
}

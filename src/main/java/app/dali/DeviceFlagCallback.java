/*
 * Listener that ANDs the request's finished flag into the reader's active flag, so an unfinished
 * request leaves it false, then runs the optional Runnable.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

final class DeviceFlagCallback implements DaliRequest.DoneListener {
	private final DaliDeviceReader device;
	private final Runnable onDone;

	DeviceFlagCallback( DaliDeviceReader device, Runnable onDone ) {
		this.device = device;
		this.onDone = onDone;
	}

	@Override
	public void onDone( DaliRequest io ) {
		final DaliDeviceReader device = this.device;
		final Runnable callback = this.onDone;
		if( io != null ) {
			device.active &= io.finished;
		}
		if( callback != null ) callback.run();
	}
}

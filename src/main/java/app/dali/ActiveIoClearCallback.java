/*
 * Completion listener that logs the finished request with its label, then sets the reader's io
 * field to null so the DaliDeviceReader no longer holds that request.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

final class ActiveIoClearCallback implements DaliRequest.DoneListener {
	private final DaliDeviceReader device;

	ActiveIoClearCallback( DaliDeviceReader device ) {
		this.device = device;
	}

	@Override
	public void onDone( DaliRequest req ) {
		final DaliDeviceReader device = this.device;
		CasaLog.infoWithTime( "DALIDeviceReader: ACTIVE I/O REQUEST FINISHED" );
		CasaLog.info( req.label + " finished " + req );
		device.io = null;
	}
}

/*
 * After logging, resets the request and, if it finished and lastStatus is below 2, queues the
 * energy counter read again on the same request.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;

final class MB68UnlockCallback implements DaliRequest.DoneListener {
	private final PhilipsSrDevice device;

	MB68UnlockCallback( PhilipsSrDevice device ) {
		this.device = device;
	}

	@Override
	public void onDone( DaliRequest req ) {
		PhilipsSrDevice device = this.device;
		CasaLog.info( "MB68 should be unlocked now" );
		req.reset();
		if( req.finished && device.lastStatus < 2 ) {
			device.readEnergyCounters( req );
		}
	}
}

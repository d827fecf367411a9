/*
 * Done listener of the vendor-detection request from DaliProcessTask: logs the collected data and
 * error bytes in hex and moves the DaliReadOperation to Op_Read_MB whatever the outcome.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;
import app.util.Utils;

final class MbHeadsCallback implements DaliRequest.DoneListener {
	private final DaliReadOperation device;

	MbHeadsCallback( DaliReadOperation device ) {
		this.device = device;
	}

	@Override
	public void onDone( DaliRequest req ) {
		final DaliReadOperation device = this.device;
		CasaLog.info( "MB heads read: " + Utils.toHex( req.getDataBytes() ) + " ~ read status: " + Utils.toHex( req.getErrorBytes() ) );
		device.scheduleState( DaliReadOperation.State.Op_Read_MB );
	}
}

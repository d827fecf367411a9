/*
 * Parses a reply of at least 10 bytes into system starts, system on time and lamp on time,
 * publishes each through the PhilipsSrDevice's notifyChange, then resets the request and its
 * counters.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

final class LampTimesCallback implements DaliRequest.DoneListener {
	private final PhilipsSrDevice device;

	LampTimesCallback( PhilipsSrDevice device ) {
		this.device = device;
	}

	@Override
	public void onDone( DaliRequest io ) {
		final PhilipsSrDevice device = this.device;
		final byte[] data = io.getDataBytes();
		CasaLog.info( LogMessages.newBuilder( "LED1 data: " ).append(Utils.toHex(data)).toString() );
		// system starts (2 bytes), system on time (4 bytes), lamp on time (4 bytes)
		if( data.length >= 10 ) {
			// The fields use bytes 0 to 1, 2 to 5 and 6 to 9 of the reply.
			final int systemStarts = (int) Utils.readUnsigned(data, 0, 2);
			final int systemOnTime = (int) Utils.readUnsigned(data, 2, 4);
			final int lampOnTime = (int) Utils.readUnsigned(data, 6, 4);
			device.notifyChange( "system_starts", systemStarts, null );
			device.notifyChange( "operating_time", systemOnTime, "System On Time" );
			device.notifyChange( "lamp_time", lampOnTime, null );
			io.reset();
			io.resetCounters();
		}
	}
}

/*
 * Stores the first data byte of a finished request as the PhilipsSrDevice capabilities value, logs
 * it as two hex digits, then resets the request for the steps queued after it.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.CasaLog;

import java.util.Locale;

final class CapabilitiesCallback implements DaliRequest.DoneListener {
	private final PhilipsSrDevice device;

	CapabilitiesCallback( PhilipsSrDevice device ) {
		this.device = device;
	}

	@Override
	public void onDone( DaliRequest io ) {
		final PhilipsSrDevice device = this.device;
		final byte[] rawData = io.getDataBytes();
		// A missing or empty reply gives 0, which readEnergyCounters treats as having no counters.
		if( rawData != null && rawData.length >= 1 ) {
			device.capabilities = (rawData[0] & 0xFF);
		}
		else
			device.capabilities = 0;
		CasaLog.info( LogMessages.newBuilder( "Capabilities byte: " ).append(String.format(Locale.US, "0x%02X", device.capabilities)).toString() );
		io.reset();
	}
}

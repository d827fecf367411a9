/*
 * Decodes the reply as US-ASCII into a model name, or "-" when there is none, stores it on the
 * PhilipsSrDevice and its DaliDevice, tells the listener, then resets the request.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.Utils;

import java.nio.charset.StandardCharsets;

final class ModelNameCallback implements DaliRequest.DoneListener {
	private final PhilipsSrDevice device;

	ModelNameCallback( PhilipsSrDevice device ) {
		this.device = device;
	}

	@Override
	public void onDone( DaliRequest io ) {
		final PhilipsSrDevice device = this.device;
		final byte[] bytes = io.getDataBytes();
		final String model;
		if( bytes != null && bytes.length >= 1 ) {
			// The whole array is decoded, so any trailing bytes of the 40-byte read stay in the
			// name.
			model = new String( bytes, 0, bytes.length, StandardCharsets.US_ASCII );
		}
		else
			model = "-";
		device.modelName = model;
		LogMessages.logBuilder( LogMessages.newBuilder( "Device name bytes: " ).append( Utils.toHex( bytes ) ).append( " = " ), model );
		device.device.setModel( model );
		DeviceListener listener;
		if( (listener = device.listener) != null ) {
			listener.setProperty( device.device, "model", model );
		}
		io.reset();
	}
}

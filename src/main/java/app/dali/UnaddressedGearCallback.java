/*
 * Reads the two error bytes of the unaddressed-gear query queued by DaliProcessTask, records "yes"
 * or null as unaddressed_gear on the bus and listener, may stop the request, and resets any
 * non-null request.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

final class UnaddressedGearCallback implements DaliRequest.DoneListener {
	private final DaliReadOperation device;

	UnaddressedGearCallback( DaliReadOperation device ) {
		this.device = device;
	}

	@Override
	public void onDone( DaliRequest req ) {
		final DaliReadOperation device = this.device;
		if( req != null ) {
			byte[] errData = req.getErrorBytes();
			if( errData != null && errData.length == 2 ) {
				// A first byte of 0 or 2 counts as unaddressed gear present.
				String buffer = errData[0] == 2 || errData[0] == 0 ? "yes" : null;
				boolean unaddressed = buffer != null;
				DaliDevice unit = device.device;
				if( unit != null ) {
					unit.bus.set( buffer, "unaddressed_gear" );
				}
				DeviceListener listener;
				if( (listener = device.listener) != null ) {
					DaliDevice driver = device.device;
					listener.setProperty( driver, "unaddressed_gear", buffer );
				}
				final int next = errData[1];
				// A second byte of 1 with no unaddressed gear found stops the rest of the request.
				if( next == 1 && !unaddressed ) {
					req.stop();
				}
			}
		}
		if( req != null ) {
			req.resetCounters();
			req.reset();
		}
	}
}

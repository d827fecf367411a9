/*
 * Completion listener that hands a byte array captured at creation, not the request's data, to
 * parseDeviceInfo starting at offset 0.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

final public class DaliWriteCallback implements DaliRequest.DoneListener {
	public final DaliDeviceReader2 target;
	public final byte[] data;

	@Override
	public void onDone(DaliRequest req) {
		target.parseDeviceInfo(data, 0);
	}

	public DaliWriteCallback(DaliDeviceReader2 target, byte[] data) {
		super();
		this.target = target;
		this.data = data;
	}
}

/*
 * Forwards the request's finished flag and the PhilipsSrDevice to a ResultCallback, doing nothing
 * when no callback was given.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

final class ReadDoneCallback implements DaliRequest.DoneListener {
	private final PhilipsSrDevice device;
	private final ResultCallback callback;

	ReadDoneCallback( PhilipsSrDevice device, ResultCallback callback ) {
		this.device = device;
		this.callback = callback;
	}

	@Override
	public void onDone( DaliRequest io ) {
		final PhilipsSrDevice device = this.device;
		final ResultCallback callback = this.callback;
		if( callback != null )
			callback.onResult( io.finished, device );
	}
}

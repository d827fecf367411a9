/*
 * Adapts a Runnable to a done listener that ignores the request; the Runnable must be non-null.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

final class RunnableCallback implements DaliRequest.DoneListener {
	private final Runnable onDone;

	RunnableCallback( Runnable onDone ) {
		this.onDone = onDone;
	}

	@Override
	public void onDone( DaliRequest io ) {
		this.onDone.run();
	}
}

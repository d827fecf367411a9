/*
 * Runnable that logs the DaliDevice's model field under the PhilipsSR detection prefix.
 */
package app.dali;

import app.log.format.LogMessages;

final class ModelLogTask implements Runnable {
	private final DaliDevice unit;

	ModelLogTask( DaliDevice unit ) {
		this.unit = unit;
	}

	@Override
	public void run() {
		DaliDevice unit = this.unit;
		LogMessages.logBuilder( LogMessages.newBuilder( "PhilipsSR detection - model name: " ), unit.model );
	}
}

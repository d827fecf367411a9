/*
 * ResultCallback that stores the success flag as the device's active state and then runs the
 * optional Runnable, linking the SR read back to its caller.
 */
package app.dali;

final class ReadResultCallback implements ResultCallback {
	private final PhilipsSrDevice device;
	private final Runnable callback;

	ReadResultCallback( final PhilipsSrDevice device, Runnable callback ) {
		this.device = device;
		this.callback = callback;
	}

	@Override
	public void onResult( boolean success, Object result ) {
		final PhilipsSrDevice device = this.device;
		final Runnable callback = this.callback;
		device.active = success;
		if( callback != null ) callback.run();
	}
}

/*
 * Boolean callback that calls the stored listener's onChange with the stored network, but only
 * when the result is true and a listener was given.
 */
package app.model;

public final class DeferredCallback implements BooleanCallback
{
	public final SceneChangeListener target;
	public final Network callbackTarget;

	public DeferredCallback(SceneChangeListener callback, Network targetNetwork)
	{
		this.target = callback;
		this.callbackTarget = targetNetwork;
	}

	@Override
	public final void onResult(boolean result)
	{
		final SceneChangeListener target = this.target;
		final Network callbackTarget = this.callbackTarget;

		if (result && target != null)
		{
			target.onChange(callbackTarget);
		}
	}
}

/*
 * Moves a result onto the UI thread: onResult hands a ResultOnUiRunnable with the owner, code and
 * object to Casa.instance.runOnUiThread.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import veldenia.ambi.ui.Casa;

public final class UiThreadCallback implements ResultCallback {

	public final BasePage owner;

	public UiThreadCallback(BasePage owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(ResultCode code, Object object) {
		Casa.instance.runOnUiThread(new ResultOnUiRunnable(owner, code, object));
	}
}

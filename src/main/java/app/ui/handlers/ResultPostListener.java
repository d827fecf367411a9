/*
 * Forwards a state callback's success flag to the UI thread, where a ToggleResultRunnable handles
 * it with the settings page and view stored here.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;

import app.ble.gateway.core.StateCallback;

public final class ResultPostListener implements StateCallback
{
    public final SettingsPage page;
	public final View view;

    @Override
    public final void onResult(boolean success)
    {
		Casa.instance.runOnUiThread(new ToggleResultRunnable(page, success, view));
    }

	public ResultPostListener(SettingsPage host, View panel)
	{
		page = host;
		view = panel;
	}

}

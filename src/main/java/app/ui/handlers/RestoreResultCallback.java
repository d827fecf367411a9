/*
 * Handles the result of a network history restore. It hides the page's progress, picks the success
 * or failure message, and posts a ShowRestoreResultRunnable with that message to the UI thread.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class RestoreResultCallback
implements ResultCallback {
    public final NetworkHistoryPage page;

    public RestoreResultCallback(NetworkHistoryPage restorePage) {
        this.page = restorePage;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object object) {
        NetworkHistoryPage restorePage = this.page;
        restorePage.hideProgress();
        // Every code other than ResultOk counts as a failure. The object passed in is ignored and
        // replaced by the message text.
        if (resultCode == ResultCode.ResultOk) {
            object = restorePage.getString(R.string.networkHistory_restoreOK);
            Casa.instance.runOnUiThread(new ShowRestoreResultRunnable(restorePage, (String)object));
        } else {
            object = restorePage.getString(R.string.networkHistory_restoreFailed);
            Casa.instance.runOnUiThread(new ShowRestoreResultRunnable(restorePage, (String)object));
        }
    }
}

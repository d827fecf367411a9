/*
 * Forwards a result to the feedback page by posting a SendResultRunnable with the page and result
 * code to the UI thread; the data argument is not used.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

public final class PageEventCallback implements ResultCallback {
    public final FeedbackPage page;

    public PageEventCallback(FeedbackPage page) {
        this.page = page;
    }

    @Override
    public final void onResult(ResultCode result, Object data) {
        FeedbackPage page = this.page;
        Casa.instance.runOnUiThread(new SendResultRunnable(page, result));
    }
}

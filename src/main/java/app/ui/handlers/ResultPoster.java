/*
 * Passes a cloud result to the UI thread. It wraps the page, result code, payload and tag in a
 * HandleResultRunnable and posts it through Casa.instance.runOnUiThread.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class ResultPoster
implements ResultCallback {
    public final BasePage owner;
    public final String tag;

    public ResultPoster(BasePage pageBase, String string2) {
        this.owner = pageBase;
        this.tag = string2;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object object) {
        BasePage pageBase = this.owner;
        String string2 = this.tag;
        // A null page throws on the calling thread, before anything is posted.
        Objects.requireNonNull(pageBase);
        Casa.instance.runOnUiThread(new HandleResultRunnable(pageBase, resultCode, object, string2));
    }
}

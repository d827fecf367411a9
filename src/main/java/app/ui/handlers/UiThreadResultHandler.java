/*
 * Turns a ResultOk result into a PageRefreshRunnable2 for the edit page, posted with
 * Casa.instance.runOnUiThread. Any other code, and the result object itself, are ignored.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class UiThreadResultHandler implements ResultCallback {
    public final UnitEditPage host;

    @Override
    public final void onResult(ResultCode code, Object result){
        UnitEditPage pageHost = this.host;
        // The host is checked even when the result will be ignored, so a null host always throws.
        Objects.requireNonNull(pageHost);
        if (code == ResultCode.ResultOk){
            Casa.instance.runOnUiThread(new PageRefreshRunnable2(pageHost));
        }
    }

    public UiThreadResultHandler(UnitEditPage pageHost){ host = pageHost; }
}

/*
 * Holds a result code and payload; when run, an OK result on a MoreFragment is shown and anything
 * else shows the not-found error.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCode;
import veldenia.tridonic.R;

/**
 * A diagnostic entry came: the settings page shows it; a failure is told.
 */
public final class ResultOnUiRunnable implements Runnable {
    public final BasePage owner;
    public final ResultCode code;
    public final Object result;

    public ResultOnUiRunnable(BasePage owner, ResultCode code, Object result) {
        this.owner = owner;
        this.code = code;
        this.result = result;
    }

    @Override
    public final void run() {
        // An OK result whose owner is not a MoreFragment also ends in the not-found error.
        if (code == ResultCode.ResultOk && owner instanceof MoreFragment) {
            ((MoreFragment) owner).showDiagnostic(result);
        } else {
            owner.showError(R.string.diagnostics_notFound);
        }
    }
}

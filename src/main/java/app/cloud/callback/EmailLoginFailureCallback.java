/*
 * Logs the status and error text of a failed email login. It then reports ResultFailed with a null
 * payload whatever the status, including -1.
 */
package app.cloud.callback;

import app.util.CasaLog;

public final class EmailLoginFailureCallback implements ErrorCallback {

    public final ResultCallback callback;

    public EmailLoginFailureCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int status, String error) {
        CasaLog.info("email login failed: status=" + status + " error=" + error);
        if (callback != null) callback.onResult(ResultCode.ResultFailed, null);
    }
}

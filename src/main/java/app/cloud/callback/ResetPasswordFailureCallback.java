/*
 * Logs a failed password reset and reports the status mapped through resultCodeFor, passing the
 * error text as the payload. With status -1, that text is the exception string set by
 * HttpRequest.run.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.util.CasaLog;

public final class ResetPasswordFailureCallback implements ErrorCallback {

    public final ResultCallback callback;

    public ResetPasswordFailureCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int status, String error) {
        CasaLog.info("resetPasswordWithEmail failed, status=" + status + " error=" + error);
        if (callback != null) callback.onResult(CloudConnector.resultCodeFor(status), error);
    }
}

/*
 * Error handler for site creation. It logs status and message in one line, then passes the status,
 * translated by CloudConnector.resultCodeFor, to the optional callback with a null payload.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.util.CasaLog;

public final class CreateSiteFailureCallback implements ErrorCallback {
    public final ResultCallback callback;

    public CreateSiteFailureCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int s, String m) {
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        CasaLog.info("createSite failed: status=" + s + " error=" + m);
        if (callback != null) {
            callback.onResult(CloudConnector.resultCodeFor(s), null);
        }
    }
}

/*
 * Forwards a request error to the optional result callback. The HTTP status is translated with
 * CloudConnector.resultCodeFor, the message is dropped, and nothing is logged.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

public final class ErrorForwarder implements ErrorCallback {
    public final ResultCallback callback;

    public ErrorForwarder(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int s, String m) {
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        if (callback != null) {
            callback.onResult(CloudConnector.resultCodeFor(s), null);
        }
    }
}

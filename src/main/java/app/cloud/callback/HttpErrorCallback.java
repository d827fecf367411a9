package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

/**
 * Maps the status through resultCodeFor and discards the error text. A status of -1 marks a
 * thrown exception.
 */
public final class HttpErrorCallback implements ErrorCallback {

    public final ResultCallback callback;

    public HttpErrorCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int status, String error) {
        if (callback != null) callback.onResult(CloudConnector.resultCodeFor(status), null);
    }
}

package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

/**
 * Maps the HTTP status through resultCodeFor and drops the error text. The status is -1 after a
 * thrown exception.
 */
public final class StatusMappingCallback implements ErrorCallback {

    public final ResultCallback callback;

    public StatusMappingCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int status, String error) {
        if (callback != null) callback.onResult(CloudConnector.resultCodeFor(status), null);
    }
}

package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

/**
 * Turns the HTTP status into a ResultCode via CloudConnector.resultCodeFor; the error message is
 * dropped.
 */
public final class ErrorCodeCallback implements ErrorCallback {
    public final ResultCallback callback;

    public ErrorCodeCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onError(int statusCode, String errorMessage) {
        if (this.callback != null) {
            this.callback.onResult(CloudConnector.resultCodeFor(statusCode), null);
        }
    }
}

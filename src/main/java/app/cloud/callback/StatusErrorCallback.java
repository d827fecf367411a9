package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

public final class StatusErrorCallback implements ErrorCallback {

    public final ResultCallback callback;

    public StatusErrorCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int status, String error) {
        // The status goes through resultCodeFor and the error text is dropped. A status of -1
        // stands for a thrown exception.
        if (callback != null) callback.onResult(CloudConnector.resultCodeFor(status), null);
    }

}

/*
 * Ignores the status and body of a response and reports ResultOk with a null result, if a callback
 * was given.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

public final class ResultOkHandler implements ResponseCallback {
    public final ResultCallback callback;

    @Override
    public final void onResponse(int status, Object response) {
        int state = CloudConnector.DEFAULT_TIMEOUT;
        ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onResult(ResultCode.ResultOk, null);
        }
    }

    public ResultOkHandler(ResultCallback callback) {
        this.callback = callback;
    }
}

/*
 * Maps a response by status alone: 204 becomes ResultOk, and any other status, such as 200 with a
 * body, becomes ResultFailed. The body is ignored and the payload is null.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

public final class NoContentStatusCallback implements ResponseCallback {
    public final ResultCallback callback;

    public NoContentStatusCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object body) {
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        if (callback != null) {
            callback.onResult((s == 204) ? ResultCode.ResultOk : ResultCode.ResultFailed, null);
        }
    }
}

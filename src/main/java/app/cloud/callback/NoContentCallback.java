/*
 * Treats only a 204 reply as success; a 200 reply, whatever its body, reports ResultFailed. The
 * payload is dropped in both cases.
 */
package app.cloud.callback;

import java.net.HttpURLConnection;

public final class NoContentCallback implements ResponseCallback {

    public final ResultCallback callback;

    public NoContentCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(int status, Object payload) {
        if (callback != null)
            callback.onResult(status == HttpURLConnection.HTTP_NO_CONTENT ? ResultCode.ResultOk : ResultCode.ResultFailed, null);
    }
}

/*
 * Reports every login error as ResultFailed with no payload, whatever the status. The status is
 * not mapped through CloudConnector.resultCodeFor.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

public final class LoginFailureForwarder implements ErrorCallback {
    public final ResultCallback callback;

    public LoginFailureForwarder(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int s, String m) {
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        if (callback != null) {
            callback.onResult(ResultCode.ResultFailed, null);
        }
    }
}

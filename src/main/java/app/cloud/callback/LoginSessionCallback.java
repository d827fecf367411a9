/*
 * Narrows a successful JSON result to its "session" string before passing it on. Any other result
 * code is forwarded unchanged with a null payload.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import org.json.JSONObject;

public final class LoginSessionCallback implements ResultCallback {
    public final ResultCallback callback;

    public LoginSessionCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultCode r, Object arg) {
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        if (r == ResultCode.ResultOk) {
            if (callback != null) {
                // On success, arg must be a JSONObject; optString gives an empty string when
                // "session" is absent.
                callback.onResult(ResultCode.ResultOk, ((JSONObject) arg).optString("session"));
            }
        } else if (callback != null) {
            callback.onResult(r, null);
        }
    }
}

/*
 * Response handler for a password-reset request that reports ResultOk with null data only when the
 * status is 204. Any other status is reported as ResultFailed.
 */
package app.cloud.callback;

import app.util.CasaLog;

public final class ResetPasswordCallback implements ResponseCallback {
    public final ResultCallback callback;

    public ResetPasswordCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onResponse(int statusCode, Object responseData) {
        CasaLog.info("resetPasswordWithEmail ok, status=" + statusCode);
        // Example: a 200 response, even one with a body, is reported as ResultFailed, because only
        // 204 is accepted.
        if (statusCode == 204) {
            if (this.callback != null) {
                this.callback.onResult(ResultCode.ResultOk, null);
            }
        } else if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultFailed, null);
        }
    }
}

/*
 * Error handler that reports every HTTP error as ResultFailed with null data, whatever the status
 * code and message. It does nothing when no callback is set.
 */
package app.cloud.callback;

public final class ErrorForwardCallback implements ErrorCallback {
    public final ResultCallback callback;

    public ErrorForwardCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onError(int statusCode, String errorMessage) {
        if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultFailed, null);
        }
    }
}

/*
 * Turns every error into ResultFailed with a null payload; the status code and message are
 * ignored.
 */
package app.cloud.callback;

public final class FailureCallback implements ErrorCallback {

    public final ResultCallback callback;

    public FailureCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int status, String error) {
        if (callback != null) callback.onResult(ResultCode.ResultFailed, null);
    }
}

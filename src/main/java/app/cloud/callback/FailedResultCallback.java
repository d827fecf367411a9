/*
 * Reports ResultFailed with a null payload for any error, discarding both the status and the error
 * text.
 */
package app.cloud.callback;

public final class FailedResultCallback implements ErrorCallback {

    public final ResultCallback callback;

    public FailedResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int status, String error) {
        if (callback != null) callback.onResult(ResultCode.ResultFailed, null);
    }
}

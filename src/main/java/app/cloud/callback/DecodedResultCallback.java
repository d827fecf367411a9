/*
 * Passes a result on to the wrapped callback. On ResultOk the data is trimmed with Utils.trim, and
 * for any other code the data is replaced with null. Nothing happens when no wrapped callback is
 * set.
 */
package app.cloud.callback;

import app.util.Utils;

public final class DecodedResultCallback implements ResultCallback {
    public final ResultCallback callback;

    public DecodedResultCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onResult(ResultCode result, Object data) {
        if (result == ResultCode.ResultOk) {
            if (this.callback != null) {
                // On ResultOk the data must be a CharSequence (or null), otherwise the cast throws
                // ClassCastException.
                this.callback.onResult(result, Utils.trim((CharSequence) data));
            }
        } else if (this.callback != null) {
            this.callback.onResult(result, null);
        }
    }
}

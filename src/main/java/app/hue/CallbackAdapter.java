/*
 * Adapts an error callback to a firmware callback: an error becomes an unsuccessful completion
 * carrying the error text, and the numeric code is dropped.
 */
package app.hue;

import app.cloud.callback.ErrorCallback;
import app.ui.handlers.FirmwareCallback;

public final class CallbackAdapter implements ErrorCallback {

    public final FirmwareCallback callback;

    public CallbackAdapter(FirmwareCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(int i, String str) {
        FirmwareCallback callback = this.callback;
        if (callback != null) {
            callback.onComplete(false, str);
        }
    }

} // class

/*
 * Error callback that ignores every error, shared through one static instance.
 */
package app.hue;

import app.cloud.callback.ErrorCallback;

public final class NoOpCallback implements ErrorCallback {

    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public final void onError(int i, String str) {
    }

} // class

/*
 * Shared ResultCallback that ignores every result, for calls that need a callback but no reaction.
 */
package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

public final class NoOpListener implements ResultCallback {
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override
    public final void onResult(ResultCode resultCode, Object obj) {
    }
}

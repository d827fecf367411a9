package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.Utils;

/**
 * The network was loaded from the cloud. An attached key store is done; a committed one waits
 * for the units to take it, at most a minute, before the update fails.
 */
public final class LoadResultCallback implements ResultCallback {
    public final NetworkUpdater owner;

    public LoadResultCallback(NetworkUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(ResultCode code, Object result) {
        if (code != ResultCode.ResultOk) {
            owner.onFailure();
        } else if (owner.request != null && owner.request.callback instanceof KeyStoreSyncedCallback) {
            owner.timeout = Utils.startTimeout(new DismissTaskRunnable(owner), 60000);
        } else {
            owner.onSuccess();
        }
    }
}

/*
 * Logs that the key store sync finished and, if the updater's timeout is still pending, cancels
 * and clears it and calls onSuccess. The success flag is ignored.
 */
package app.ui.handlers;

import java.util.Objects;

import app.ble.gateway.core.StateCallback;
import app.util.CasaLog;
import app.util.Utils;

public final class KeyStoreSyncedCallback implements StateCallback {
    public final NetworkUpdater owner;

    public KeyStoreSyncedCallback(NetworkUpdater controller) {
        this.owner = controller;
    }

    @Override public final void onResult(boolean success) {
        NetworkUpdater controller = this.owner;
        Objects.requireNonNull(controller);
        CasaLog.info(controller + " keyStoreSynced");
        Utils.Timeout timeout = controller.timeout;
        // A null timeout means nothing more is done, so a repeat call cannot run onSuccess twice.
        if (timeout != null) {
            Utils.cancelTimeout(timeout);
            controller.timeout = null;
            controller.onSuccess();
        }
    }
}

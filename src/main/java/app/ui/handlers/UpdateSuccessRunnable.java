package app.ui.handlers;

import app.util.Utils;

/**
 * The update is through: its dialog goes and the status callback hears true.
 */
public final class UpdateSuccessRunnable implements Runnable {
    public final NetworkUpdater owner;

    public UpdateSuccessRunnable(NetworkUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Utils.dismissDialog(owner.dialog);
        owner.dialog = null;
        if (owner.status != null) {
            owner.status.onResult(true);
        }
    }
}

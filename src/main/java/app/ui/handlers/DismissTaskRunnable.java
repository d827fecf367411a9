/*
 * Reports failure to the updater's status callback if one is set; with no callback it does
 * nothing.
 */
package app.ui.handlers;

import app.model.BooleanCallback;

public final class DismissTaskRunnable implements Runnable {
    public final NetworkUpdater owner;
    
    public DismissTaskRunnable(NetworkUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        NetworkUpdater updater = this.owner;
        // Read at run time, so a callback set after construction is used.
        BooleanCallback status = updater.status;
        if (status != null) {
            status.onResult(false);
        }
    }
}

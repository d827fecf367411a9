/*
 * Handles the result of one upgrade step for an ExtendedUpgradePage: it counts a success, clears
 * the call in flight, swaps in a new listener if one was given, then refreshes progress on the UI
 * thread.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;

import veldenia.ambi.ui.Casa;

public final class ApplyStateCallback implements StateCallback {
    public final ExtendedUpgradePage target;
    public final ExtendedUpgradePage.Listener listener;
    
    public ApplyStateCallback(ExtendedUpgradePage target, ExtendedUpgradePage.Listener listener) {
        this.target = target;
        this.listener = listener;
    }

    @Override
    public final void onResult(boolean success) {
        ExtendedUpgradePage target = this.target;
        ExtendedUpgradePage.Listener listener = this.listener;

        if (success) {
            ++target.completedCount;
        }

        // Cleared on success and failure alike, so the page sees no call pending either way.
        target.pendingCall = null;
        if (listener != null) {
            target.listener = listener;
        }

        Casa.instance.runOnUiThread(new UpgradeProgressRunnable(target));
    }
}

/*
 * Reports the outcome of a pairing attempt. Success runs the task's optional success action, and
 * on either outcome a PairRunnable for the same task is posted to the UI thread after logging.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import app.ble.gateway.core.StateCallback;
import app.util.CasaLog;

public final class PairResultCallback implements StateCallback {

    public final PairingPage.NetworkNameTask pairing;

    public PairResultCallback(PairingPage.NetworkNameTask pairing) {
        this.pairing = pairing;
    }

    @Override
    public final void onResult(boolean success) {
        PairingPage.NetworkNameTask p = this.pairing;
        if (success) {
            CasaLog.info(String.valueOf(p.page) + "performPair success");
            Runnable successAction = p.successAction;
            if (successAction != null) {
                successAction.run();
            }
        } else {
            CasaLog.info(String.valueOf(p.page) + "performPair failed");
        }
        // The success action has already run on the calling thread before this post.
        Casa.instance.runOnUiThread(new PairRunnable(p));
    }
}

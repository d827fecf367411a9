/*
 * Holds the state of one key store update on a network: the requested KeyStore, a result callback,
 * a status callback, the open dialog, a running flag and a timeout. onSuccess and onFailure log
 * the outcome with the network name and post their follow-up runnables on the activity after 400
 * ms. showDialog replaces any open dialog with a new one built from resource ids, optionally with
 * a progress layout.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ble.gateway.core.StateCallback;
import app.model.BooleanCallback;
import app.model.KeyStore;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;
import app.log.format.LogMessages;

public class NetworkUpdater {
    public final KeyStore request;
    public final Network network;
    public final StateCallback callback;
    public final BooleanCallback status;
    /**
     * The dialog currently shown; showDialog dismisses it before opening the next.
     */
    public Utils.DialogHandle dialog;
    public boolean running;
    /**
     * Runs while the units take the new key store; its end without KeyStoreSyncedCallback fails the update.
     */
    public Utils.Timeout timeout;

    public NetworkUpdater(Network network, StateCallback callback, KeyStore keyStore, BooleanCallback statusCallback) {
        this.network = network;
        this.callback = callback;
        this.request = keyStore;
        this.status = statusCallback;
    }

    /**
     * The activity is reached through the network's domain, so both must be non-null for any
     * dialog or delayed post.
     */
    public final Casa getActivityContext() {
        return this.network.domain.casa;
    }

    public void onFailure() {
        String description = this.toString();
        CasaLog.info(description + " failed");
        // Failure and success share the 400 ms delay and differ only in the runnable posted.
        Utils.postDelayed(this.getActivityContext(), (Runnable)(new DismissTaskRunnable(this)), 400);
    }

    public final void onSuccess() {
        String description = this.toString();
        CasaLog.info(description + " success");
        Utils.postDelayed(this.getActivityContext(), (Runnable)(new UpdateSuccessRunnable(this)), 400);
    }

    public final void showDialog(int messageId, int positiveId, int negativeId, boolean showProgress, DialogInterface.OnClickListener listener) {
        NetworkUpdater updater = this;
        Utils.dismissDialog(updater.dialog);
        Utils.dialogShowing = false;

        // without a positive button the listener goes to the negative one
        androidx.appcompat.app.AlertDialog.Builder builder = Utils.createDialog(this.getActivityContext(), -1, (String)null, messageId, (String)null, positiveId, positiveId == -1 ? null : listener, negativeId, negativeId != -1 && positiveId == -1 ? listener : null);
        // The progress layout replaces the dialog's content view when requested.
        if(showProgress) {
            LayoutInflater inflater = this.getActivityContext().getLayoutInflater();
            View content = inflater.inflate(R.layout.dialog_activity, (ViewGroup)null);
            builder.setView(content);
        }

        updater.dialog = Utils.showDialog(this.getActivityContext(), "NetworkUpdater", builder, false);
    }

    @Override
    public String toString() {
        // The log prefix wraps the network name between "NetworkUpdater(" and "): ".
        return LogMessages.appendTwo(LogMessages.newBuilder("NetworkUpdater("), this.network.name, "): ");
    }

}

/*
 * Dialog button handler for the TED warning: clears the shared dialog-showing flag, sets every
 * unit of the network to full level, then reports true to the callback so the update can go on.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;
import app.model.Network;
import app.model.Unit;
import app.util.Utils;

/**
 * The TED warning was accepted: the network's lamps go to 100 % before the update starts.
 */
public final class TedWarningConfirm implements DialogInterface.OnClickListener {
    public final Network network;
    public final StateCallback callback;

    public TedWarningConfirm(Network network, StateCallback callback) {
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Utils.dialogShowing = false;
        // With no network no lamp is set, but the callback still gets true.
        if (network != null) {
            for (Unit unit : network.getUnits()) {
                unit.setValue(1f);
            }
        }
        callback.onResult(true);
    }
}

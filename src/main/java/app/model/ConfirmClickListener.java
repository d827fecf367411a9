/*
 * Dialog click handler that passes its stored StateCallback to the network's confirmAction on
 * every click, whichever button index arrives.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final StateCallback action;
    public final Network network;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        network.confirmAction(action);
    }

    public ConfirmClickListener(Network network, StateCallback stateCallback) {
        this.network = network;
        this.action = stateCallback;
    }
}

/*
 * Dialog click handler that asks its Network to connect with the stored StateCallback, passing
 * false as the second argument. The dialog and the button index are ignored.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;

public final class ReconnectDialogListener implements DialogInterface.OnClickListener {
    public final Network owner;
    public final StateCallback target;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int p) {
        this.owner.connect(this.target, false);
    }

    public ReconnectDialogListener(Network network, StateCallback stateCallback) {
        this.owner = network;
        this.target = stateCallback;
    }
}

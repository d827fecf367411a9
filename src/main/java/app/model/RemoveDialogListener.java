/*
 * Dialog click handler that asks its Network to remove itself, passing the stored StateCallback.
 * The dialog and the button index are ignored.
 */
package app.model;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;

public final class RemoveDialogListener implements DialogInterface.OnClickListener {
    public final Network owner;
    public final StateCallback target;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int p) {
        this.owner.remove(this.target);
    }

    public RemoveDialogListener(Network network, StateCallback stateCallback) {
        this.owner = network;
        this.target = stateCallback;
    }
}

/*
 * Handles a dialog button by reporting a negative outcome: every click, whatever the button index,
 * calls the stored StateCallback with false.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final StateCallback listener;

    public DialogCancelListener(StateCallback stateCallback) {
        this.listener = stateCallback;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        StateCallback listener = this.listener;
        listener.onResult(false);
    }
}

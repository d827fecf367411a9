/*
 * Treats any button of the dialog as a failure and reports it to the network updater through
 * onFailure, whatever the button index.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public final NetworkUpdater screen;

    public DismissDialogListener(NetworkUpdater screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.screen.onFailure();
    }
}

package app.ui.handlers;

import android.content.DialogInterface;

import app.util.Utils;

/**
 * Shared stateless listener. Any button press resets Utils.dialogShowing to false.
 */
public final class ResetDialogListener implements DialogInterface.OnClickListener {
    public static final ResetDialogListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Utils.dialogShowing = false;
    }

    static {
        INSTANCE = new ResetDialogListener();
    }
}

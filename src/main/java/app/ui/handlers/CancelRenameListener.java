/*
 * Dialog button handler that cancels a scene rename: it clears the shared Utils.dialogShowing
 * flag, then stops the controller's blinking, and changes no name.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.util.Utils;

/**
 * Cancels the rename: the blinking ends and the name stays.
 */
public final class CancelRenameListener implements DialogInterface.OnClickListener {
    public final SceneRenameController controller;

    public CancelRenameListener(SceneRenameController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Utils.dialogShowing = false;
        controller.stopBlinking();
    }
}

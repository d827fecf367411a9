/*
 * Dialog button handler: clears the shared dialog-showing flag so other dialogs may appear, then
 * tells the rename controller to stop the blinking.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.util.Utils;

/**
 * Ends the blinking when its dialog is closed.
 */
public final class StopBlinkingListener implements DialogInterface.OnClickListener {
    public final SceneRenameController controller;

    public StopBlinkingListener(SceneRenameController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Utils.dialogShowing = false;
        controller.stopBlinking();
    }
}

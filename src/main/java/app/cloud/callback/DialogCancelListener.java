/*
 * Passes false to the task's onConfirm for any click on a dialog button it is attached to.
 */
package app.cloud.callback;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {

    public final BooleanCallback task;

    public DialogCancelListener(BooleanCallback task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int w) {
        task.onConfirm(false);
    }
}

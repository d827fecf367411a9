/*
 * Updates an unpair dialog with the outcome when run. The negative button becomes OK, the activity
 * indicator is hidden, a success or failure message is shown, and the item row is cleared. If the
 * holder's Dialog is null, nothing happens.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import app.util.Utils;
import veldenia.tridonic.R;

public final class UnpairResultRunnable implements Runnable {
    public final Utils.UnpairDialog dialog;
    public final boolean success;
    public final ItemRow row;

    @Override
    public final void run(){
        Utils.UnpairDialog unpairDialog = this.dialog;
        boolean isSuccess = this.success;
        ItemRow itemRow = this.row;
        Dialog dialogObj = unpairDialog.dialog;
        if (dialogObj != null){
            // The dialog must be an androidx AlertDialog for this cast to work.
            Button b = ((AlertDialog)dialogObj).getButton(DialogInterface.BUTTON_NEGATIVE);
            b.setText(R.string.btn_ok);
            dialogObj = unpairDialog.dialog;
            dialogObj.findViewById(R.id.activity_indicator).setVisibility(View.GONE);

            String msg;
            if (isSuccess) {
                msg = "Device was unpaired";
            } else {
                msg = "Unpairing failed";
            }
            unpairDialog.showMessage(msg);
            // The row is cleared on failure as well as on success.
            itemRow.clear();
        }
    }

    public UnpairResultRunnable(Utils.UnpairDialog unpairDialog, boolean isSuccess, ItemRow itemRow){
        dialog = unpairDialog;
        success = isSuccess;
        row = itemRow;
    }
}

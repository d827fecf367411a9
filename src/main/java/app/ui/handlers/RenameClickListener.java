/*
 * Applies a new network name typed into a dialog. A non-empty text clears the global dialog flag,
 * installs a NetworkNameSetter with the name as the task's action and starts the task.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util.Utils;

import java.util.Objects;

public final class RenameClickListener implements DialogInterface.OnClickListener {
    public final PairingPage.NetworkNameTask deviceHolder;
    public final EditText nameField;
    
    public RenameClickListener(PairingPage.NetworkNameTask deviceHolder, EditText nameField) {
        this.deviceHolder = deviceHolder;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int n) {
        PairingPage.NetworkNameTask deviceHolder = this.deviceHolder;
        EditText nameField = this.nameField;
        Objects.requireNonNull(deviceHolder);

        String value = nameField.getText().toString();
        // Empty text does nothing: Utils.dialogShowing stays as it was and the task is not
        // started.
        if (value != null && !value.isEmpty()) {
            Utils.dialogShowing = false;
            deviceHolder.action = new NetworkNameSetter(deviceHolder, value);
            deviceHolder.start();
        }
    }
}

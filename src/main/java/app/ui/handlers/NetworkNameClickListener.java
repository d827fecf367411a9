/*
 * Dialog confirm handler for renaming a network: takes the typed name and, if it is not empty,
 * asks the unit's network for manager access with a NameUpdateListener that carries the new name.
 * Whatever the input, the dialog's blinking is stopped at the end.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.model.AccessRole;
import app.model.Network;
import app.model.Unit;
import app.util.Utils;

public final class NetworkNameClickListener implements DialogInterface.OnClickListener {
    public final SceneRenameController dialog;
    public final EditText input;
    public final Unit network;

    public NetworkNameClickListener(SceneRenameController dialog, EditText input, Unit network) {
        this.dialog = dialog;
        this.input = input;
        this.network = network;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SceneRenameController dialog = this.dialog;
        EditText input = this.input;
        Unit network = this.network;
        String newName = input.getText().toString();
        // An empty name skips both the reset of Utils.dialogShowing and the access request.
        if(newName != null && !newName.isEmpty()) {
            Utils.dialogShowing = false;
            Network networkData = network.network;
            // A unit without a network gets no request, though the dialog flag is already cleared.
            if(networkData != null) {
                Network n = networkData;
                n.requestAccess(false, AccessRole.RoleManager, 1, new NameUpdateListener(dialog, n, newName), false);
            }
        }

        dialog.stopBlinking();
    }
}

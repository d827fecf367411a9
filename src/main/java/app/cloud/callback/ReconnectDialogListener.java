/*
 * Dialog click handler that clears the reconnect-dialog and global dialog flags. It then asks the
 * connector to check the connection again, passing on the pending confirmation.
 */
package app.cloud.callback;

import android.content.DialogInterface;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.util.Utils;

public final class ReconnectDialogListener implements DialogInterface.OnClickListener {
    public final CloudConnector connector;
    public final BooleanCallback confirmation;

    public ReconnectDialogListener(CloudConnector connector, BooleanCallback confirmation) {
        this.connector = connector;
        this.confirmation = confirmation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CloudConnector connector = this.connector;
        BooleanCallback confirmation = this.confirmation;
        // Both flags are reset before the check for any button pressed, since which is ignored.
        connector.reconnectDialogShown = false;
        Utils.dialogShowing = false;
        connector.checkConnection(confirmation);
    }
}

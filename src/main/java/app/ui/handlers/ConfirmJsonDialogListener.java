/*
 * Once the user confirms the dialog, checks the cloud connection through ui.cloudConnector and
 * hands it an AboutPageOpener built from the same UI and JSON that this listener holds.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import veldenia.ambi.pages.UI;

import org.json.JSONObject;

public final class ConfirmJsonDialogListener
implements DialogInterface.OnClickListener {
    public final UI ui;
    public final JSONObject json;

    public ConfirmJsonDialogListener(UI uI, JSONObject jSONObject) {
        this.ui = uI;
        this.json = jSONObject;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        UI uI = this.ui;
        JSONObject jSONObject = this.json;
        uI.cloudConnector.checkConnection(new AboutPageOpener(uI, jSONObject));
    }
}

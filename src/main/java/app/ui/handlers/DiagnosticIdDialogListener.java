/*
 * Logs each button press of a dialog that asks for a diagnostic id. Only the neutral button reads
 * the typed text, turns it into an int and starts a cloud lookup for that id, answered through a
 * callback bound to the page.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import app.log.format.LogMessages;

import java.util.Objects;

public final class DiagnosticIdDialogListener implements DialogInterface.OnClickListener {
    public final BasePage page;
    public final EditText input;

    @Override
    public final void onClick(DialogInterface dialogInterface, int buttonId) {
        BasePage pageBase = this.page;
        EditText editText = this.input;
        Objects.requireNonNull(pageBase);
        String log = "enterDiagnosticId: " + buttonId;
        CasaLog.info(log);
        if (buttonId == DialogInterface.BUTTON_NEUTRAL) {
            String idStr = editText.getText().toString();
            // Utils.parseId is given radix 10. Both the raw text and the parsed value are logged
            // next, so an entry that parsed unexpectedly can be spotted.
            int idInt = Utils.parseId(idStr, 10);
            CasaLog.info("id=" + idStr + " idi=" + idInt);
            CloudConnector cloudConn = Casa.instance.cloudConnector;
            UiThreadCallback cb = new UiThreadCallback(pageBase);
            // E.g. id 42 requests feedback/42 by GET with the domain token, and the JSON object goes
            // to UiThreadCallback.
            String urlStr = LogMessages.concatInt("feedback/", idInt);
            // For id 42 the log prefix reads "loadDiagnostic feedback/42: ".
            String logPrefix = LogMessages.concat3("loadDiagnostic ", urlStr, ": ");
            // The request carries a null body and asks for CloudConnector.ResponseType.JsonObject.
            // The token comes from the connector's own domain.
            cloudConn.request(urlStr, logPrefix, cloudConn.domain.token, false, "GET", null, CloudConnector.ResponseType.JsonObject, cb);
        }
    }

    public DiagnosticIdDialogListener(BasePage pageBase, EditText editText) {
        page = pageBase;
        input = editText;
    }
}

/*
 * Handles the confirm button of the backup-history dialog. It reads the typed description and
 * shows a progress message on the page. It then POSTs a JSON body with the device name, the
 * description and the client user agent to "network/<cloudId>/history" through the activity's
 * CloudConnector. BackupResultCallback receives the response.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.callback.ResultCode;
import app.model.Network;
import app.log.format.LogMessages;

public final class BackupHistoryDialogListener implements DialogInterface.OnClickListener {
    public final NetworkHistoryPage owner;
    public final EditText nameField;

    public BackupHistoryDialogListener(NetworkHistoryPage controller, EditText editText) {
        this.owner = controller;
        this.nameField = editText;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        NetworkHistoryPage owner = this.owner;
        EditText nameField = this.nameField;
        Network network = owner.network;
        String name = nameField.getText().toString();
        owner.showProgress(NetworkHistoryPage.createProgressMessage());
        Casa activity = Casa.instance;
        CloudConnector connector = activity.cloudConnector;
        String deviceName = activity.getDeviceName();
        BackupResultCallback callback = new BackupResultCallback(owner, network);
        // A null connector throws here, after the progress message is already showing and before
        // any request or callback runs.
        Objects.requireNonNull(connector);
        if (network != null && network.cloudId != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("deviceName", deviceName);
                object.put("description", name);
                object.put("clientInfo", connector.domain.appInfo.userAgent());
            } catch (JSONException e) {
                // A JSONException is only logged, and the request still goes out with whichever
                // fields were already put.
                LogMessages.logException("backupNetworkHistory ", e, e);
            }
            String path = "network/" + network.cloudId + "/history";
            connector.request(path, "backupNetworkHistory " + path + ": ", network.session, true, "POST", object,
                    CloudConnector.ResponseType.JsonObject, callback);
        } else {
            // Without a network or a cloud id there is no request, and the same callback is told
            // ResultFailed with no data.
            callback.onResult(ResultCode.ResultFailed, null);
        }
    }
}

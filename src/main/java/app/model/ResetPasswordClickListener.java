/*
 * Dialog button handler that sends a password reset request for the typed email address. An empty
 * field finishes the reset on the network as failed; otherwise the email is POSTed as JSON to
 * network/password relative to the cloud connector's base URL. Both the response and the error are
 * routed through a PasswordResetCallback bound to the network, the state callback and the email.
 */
package app.model;

import android.content.DialogInterface;
import android.widget.EditText;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.HttpRequest;
import app.cloud.callback.ResetPasswordCallback;
import app.cloud.callback.ResetPasswordFailureCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.log.format.LogMessages;
import app.util.Utils;

import veldenia.ambi.gateway.cloud.CloudConnector;

import java.net.URL;

import org.json.JSONObject;

public final class ResetPasswordClickListener implements DialogInterface.OnClickListener {
    public final Network fixture;
    public final EditText emailField;
    public final StateCallback callbackTarget;

    public ResetPasswordClickListener(Network fixture, EditText emailField, StateCallback callbackTarget) {
        this.fixture = fixture;
        this.emailField = emailField;
        this.callbackTarget = callbackTarget;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Network network = fixture;
        EditText emailField = this.emailField;
        StateCallback callbackTarget = this.callbackTarget;
        String email = emailField.getText().toString();

        // An empty field ends the reset as failed without any request.
        if (email == null || email.isEmpty()) network.completePasswordReset(callbackTarget, false);
        else {
            // Cleared only on the request path, not when the field is empty.
            Utils.dialogShowing = false;
            if (!email.isEmpty()) {
                ResultCallback callback = new PasswordResetCallback(network, callbackTarget, email);
                CloudConnector connector = network.domain.cloud;
                try {
                    // java.net.URL resolves this relative path against baseUrl, replacing its last
                    // path segment unless baseUrl ends with a slash.
                    URL url = new URL(connector.baseUrl, "network/password");

                    HttpRequest r = new HttpRequest(url, connector);
                    r.method = "POST";
                    JSONObject object = new JSONObject();
                    object.put("email", email);
                    r.setJsonBody(object);
                    r.responseCallback = new ResetPasswordCallback(callback);
                    r.errorCallback = new ResetPasswordFailureCallback(callback);
                    r.start2();
                } catch (Exception e) {
                    LogMessages.logException("resetPasswordWithEmail failed ", e, e);
                    callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        }
    }
}

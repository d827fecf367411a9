/*
 * Dialog button handler that reads a username and password from two fields, then either starts an
 * email login through the owner's cloud connector or fails the pending access request. The request
 * is handed on to a LoginResultCallback, which receives the login outcome.
 */
package app.model;

import android.content.DialogInterface;
import android.widget.EditText;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.EmailLoginRequest;

public final class CloudLoginClickListener implements DialogInterface.OnClickListener {
    public final Network	owner;
    public final EditText	usernameField;
    public final EditText	passwordField;
    public final StateCallback	request;

    public CloudLoginClickListener(Network owner, EditText usernameField, EditText passwordField, StateCallback request) {
        this.owner = owner;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Network owner = this.owner;
        EditText usernameField = this.usernameField;
        EditText passwordField = this.passwordField;
        StateCallback request = this.request;
        String u = usernameField.getText().toString();
        String p = passwordField.getText().toString();
        // Stored before validation, so the username is kept even when the password is empty and no
        // login is sent.
        owner.cloudUsername = u;
        if (!u.isEmpty() && !p.isEmpty()) {
            CloudConnector connector = owner.domain.cloud;
            LoginResultCallback callback = new LoginResultCallback(owner, request, u);
            connector.checkConnection(new EmailLoginRequest(connector, u, p, callback));
        } else {
            owner.finishAccessRequest(request, false);
        }
    }
}

/*
 * Dialog click handler that copies the typed password into the network, marks the network dirty
 * when the password is new or differs, resets the revision to 0 and resubmits the network with a
 * FixtureCallback2.
 */
package app.model;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Objects;

import app.ble.gateway.core.StateCallback;

public final class PasswordDialogListener implements DialogInterface.OnClickListener {
    public final int counter;
    public final boolean newPassword;
    public final Network network;
    public final EditText passwordField;
    public final AccessRole role;
    public final StateCallback keyData;

    public PasswordDialogListener(Network network, EditText passwordField, boolean newPassword, AccessRole role, int counter, StateCallback keyData) {
        this.network = network;
        this.passwordField = passwordField;
        this.newPassword = newPassword;
        this.role = role;
        this.counter = counter;
        this.keyData = keyData;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Network network = this.network;
        EditText passwordField = this.passwordField;
        boolean newPassword = this.newPassword;
        AccessRole role = this.role;
        int counter = this.counter;
        StateCallback keyData = this.keyData;
        String password = passwordField.getText().toString();
        if (newPassword) {
            // A new password forces dirty even when the text equals the stored password.
            network.dirty = true;
        }
        if (!Objects.equals(password, network.password)) {
            network.password = password;
            network.dirty = true;
        }
        network.revision = 0;
        // The callback receives counter + 1, so each pass through this dialog raises the count by
        // one.
        network.submit(new FixtureCallback2(network, role, keyData, counter + 1, newPassword));
    }
}

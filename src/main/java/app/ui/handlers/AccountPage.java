/*
 * Builds the account rows from the domain's signed-in user. Without a user it shows email and
 * password fields with login and create buttons. With a user it shows the email and a delete
 * button. A click is matched by comparing the view id with the button's string resource id, and
 * each action shows progress before its cloud call. Login results arrive in an inline callback
 * that hands the account to updateUser. Create and delete results go to their own callback
 * objects. updateUser stores the account on the UI thread and refreshes the page.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.UserAccount;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The cloud account: log in or create one; a signed-in user sees the account and can delete it.
 */
public class AccountPage extends RowListPage {
    public UserAccount user;
    public EditText emailField;
    public EditText passwordField;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createForm();
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.more_account);
    }

    @Override
    public void setupViews() {
        // When clearRows reports false, the rows are left untouched and nothing is built.
        if (!clearRows()) {
            return;
        }
        // Read from the domain on every setup, so the page follows whoever is signed in rather
        // than only what updateUser last stored.
        user = Casa.instance.domain.user;
        if (user == null) {
            emailField = new EditText(Casa.instance);
            emailField.setHint(R.string.account_email);
            emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            rows.addView(emailField);
            passwordField = new EditText(Casa.instance);
            passwordField.setHint(R.string.account_password);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            rows.addView(passwordField);
            addButton(R.string.btn_login);
            addButton(R.string.account_create);
        } else {
            addText(user.email, R.color.tableText);
            addButton(R.string.btn_delete);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getId() == R.string.btn_login) {
            showProgress(null);
            // The email is trimmed but the password is not, so spaces around a password are sent
            // as typed.
            Casa.instance.cloudConnector.loginUser(emailField.getText().toString().trim(), passwordField.getText().toString(), new ResultCallback() {
                @Override
                public void onResult(ResultCode code, Object result) {
                    hideProgress();
                    // Every code other than ResultOk, whatever the reason, shows the same
                    // login-failed message.
                    if (code == ResultCode.ResultOk) {
                        updateUser((UserAccount) result, true);
                    } else {
                        showError(R.string.user_login_failed);
                    }
                }
            });
        } else if (view.getId() == R.string.account_create) {
            // The new account is tied to the current domain and carries the typed credentials to
            // createUser.
            UserAccount account = new UserAccount(Casa.instance.domain);
            account.email = emailField.getText().toString().trim();
            account.password = passwordField.getText().toString();
            showProgress(null);
            Casa.instance.cloudConnector.createUser(account, new UserCreateCallback(this));
        } else if (view.getId() == R.string.btn_delete) {
            // Deleting the account asks for its password again.
            EditText password = new EditText(Casa.instance);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The lambda reads the password field only when the delete button is pressed, so the
            // text typed into the dialog is what gets sent.
            androidx.appcompat.app.AlertDialog.Builder builder = Utils.createDialog(Casa.instance, -1, null, R.string.user_delete_confirm, null, R.string.btn_delete, (dialog, which) -> {
                showProgress(null);
                // Removes the user shown on this page, which is the one set by the last setup or
                // updateUser.
                Casa.instance.cloudConnector.removeUser(user, password.getText().toString(), new DeleteResultListener(this));
            }, R.string.btn_cancel, null);
            // The password field becomes the dialog's body, below the confirmation text.
            builder.setView(password);
            Utils.showDialog(Casa.instance, "deleteUser", builder, true);
        }
    }

    /**
     * Shows the account (null: none signed in) on the UI thread; changed tells that it is new.
     */
    public void updateUser(UserAccount account, boolean changed) {
        CasaLog.info(this + " updateUser " + account + " " + changed);
        // The field and the refresh are changed on the UI thread, so this can be called from a
        // callback on another thread.
        Casa.instance.runOnUiThread(() -> {
            user = account;
            Utils.refreshPage(this);
        });
    }
}

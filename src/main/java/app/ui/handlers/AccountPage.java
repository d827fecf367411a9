package app.ui.handlers;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
public class AccountPage extends BasePage {
    public UserAccount user;
    public EditText emailField;
    public EditText passwordField;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        LinearLayout list = new LinearLayout(Casa.instance);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.dp(Casa.instance, 16);
        list.setPadding(padding, padding, padding, padding);
        return list;
    }

    @Override
    public boolean setupDialogButtons(boolean animated) {
        if (!super.setupDialogButtons(animated)) {
            return false;
        }
        ActionBarHost bar = getActionBarHost();
        bar.clear(false, this);
        bar.setTitle(R.string.more_account);
        bar.addButton(Utils.getString(Casa.instance, R.string.btn_back), "back", Utils.getDrawable(Casa.instance, R.drawable.icon_back), this, true);
        return true;
    }

    @Override
    public void setupViews() {
        LinearLayout list = (LinearLayout) getView();
        if (list == null) {
            return;
        }
        list.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        list.removeAllViews();
        user = Casa.instance.domain.user;
        if (user == null) {
            emailField = new EditText(Casa.instance);
            emailField.setHint(R.string.account_email);
            emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            list.addView(emailField);
            passwordField = new EditText(Casa.instance);
            passwordField.setHint(R.string.account_password);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            list.addView(passwordField);
            addButton(list, R.string.btn_login);
            addButton(list, R.string.account_create);
        } else {
            TextView name = new TextView(Casa.instance);
            name.setTextColor(Utils.getColor(Casa.instance, R.color.tableText));
            name.setText(user.email);
            list.addView(name);
            addButton(list, R.string.btn_delete);
        }
    }

    public final void addButton(LinearLayout list, int text) {
        Button button = new Button(Casa.instance);
        button.setText(text);
        // The id is the text's resource id, which onClick tells the buttons apart by.
        button.setId(text);
        button.setOnClickListener(this);
        list.addView(button);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        } else if (view.getId() == R.string.btn_login) {
            showProgress(null);
            Casa.instance.cloudConnector.loginUser(emailField.getText().toString().trim(), passwordField.getText().toString(), new ResultCallback() {
                @Override
                public void onResult(ResultCode code, Object result) {
                    hideProgress();
                    if (code == ResultCode.ResultOk) {
                        updateUser((UserAccount) result, true);
                    } else {
                        showError(R.string.user_login_failed);
                    }
                }
            });
        } else if (view.getId() == R.string.account_create) {
            UserAccount account = new UserAccount(Casa.instance.domain);
            account.email = emailField.getText().toString().trim();
            account.password = passwordField.getText().toString();
            showProgress(null);
            Casa.instance.cloudConnector.createUser(account, new UserCreateCallback(this));
        } else if (view.getId() == R.string.btn_delete) {
            // Deleting the account asks for its password again.
            EditText password = new EditText(Casa.instance);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            androidx.appcompat.app.AlertDialog.Builder builder = Utils.createDialog(Casa.instance, -1, null, R.string.user_delete_confirm, null, R.string.btn_delete, (dialog, which) -> {
                showProgress(null);
                Casa.instance.cloudConnector.removeUser(user, password.getText().toString(), new DeleteResultListener(this));
            }, R.string.btn_cancel, null);
            builder.setView(password);
            Utils.showDialog(Casa.instance, "deleteUser", builder, true);
        }
    }

    /**
     * Shows the account (null: none signed in) on the UI thread; changed tells that it is new.
     */
    public void updateUser(UserAccount account, boolean changed) {
        CasaLog.info(this + " updateUser " + account + " " + changed);
        Casa.instance.runOnUiThread(() -> {
            user = account;
            Utils.refreshPage(this);
        });
    }
}

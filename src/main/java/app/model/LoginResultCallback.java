/*
 * Handles the result of a login attempt for one account. Success finishes the login through the
 * Network with the stored StateCallback. Any failure shows a login-failed dialog with retry,
 * cancel and reset-password buttons. Each button's listener receives the network and the callback,
 * and the retry and reset-password listeners also get the account. On failure, the callback is
 * therefore not answered here but later, through those listeners.
 */
package app.model;

import androidx.appcompat.app.AlertDialog;

import veldenia.tridonic.R;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.Utils;

public final class LoginResultCallback implements ResultCallback {
    public final Network installation;
    public final StateCallback callback;
    public final String account;

    @Override
    public final void onResult(ResultCode res, Object data) {
        Network controller = this.installation;
        StateCallback callback = this.callback;
        String account = this.account;
        if (res == ResultCode.ResultOk) {
            controller.finishLogin(callback, true);
            return;
        }
        Utils.dialogShowing = false;
        AlertDialog.Builder dialog = Utils.createDialog(controller.domain.casa, R.string.msg_loginFailed, null, -1, "", R.string.btn_retry, new ApplySceneClickListener(controller, account, callback), R.string.btn_cancel, new ConfirmDialogListener(controller, callback));
        dialog.setNeutralButton(R.string.btn_resetPassword, new SetupClickListener(controller, account, callback));
        Utils.showDialog(controller.domain.casa, "notifyLoginFailure", dialog, false);
    }

    public LoginResultCallback(Network controller, StateCallback callback, String account) {
        this.installation = controller;
        this.callback = callback;
        this.account = account;
    }
}

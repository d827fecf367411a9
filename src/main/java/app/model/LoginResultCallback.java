package app.model;

import veldenia.tridonic.R;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.Utils;

/**
 * On success the login is finished. On failure loginPending is cleared and a dialog offers retry,
 * cancel and password reset for the same account and callback.
 */
public final class LoginResultCallback implements ResultCallback {
    public final Installation installation;
    public final StateCallback callback;
    public final String account;

    @Override
    public final void onResult(ResultCode res, Object data) {
        Installation controller = this.installation;
        StateCallback callback = this.callback;
        String account = this.account;
        if (res == ResultCode.ResultOk) {
            controller.finishLogin(callback, true);
            return;
        }
        // Cleared on every failure path, before the dialog is shown.
        Utils.loginPending = false;
        f.b.c.g_2.a dialog = Utils.buildDialog(controller.domain.casa, R.string.msg_loginFailed, null, -1, "", R.string.btn_retry, new ApplySceneClickListener(controller, account, callback), R.string.btn_cancel, new ConfirmDialogListener(controller, callback));
        dialog.c(R.string.btn_resetPassword, new ConfirmClickListener2(controller, account, callback));
        Utils.showDialog(controller.domain.casa, "notifyLoginFailure", dialog, false);
    }

    public LoginResultCallback(Installation controller, StateCallback callback, String account) {
        this.installation = controller;
        this.callback = callback;
        this.account = account;
    }
}

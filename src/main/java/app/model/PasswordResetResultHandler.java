/*
 * Callback for a password reset request that shows the outcome in a dialog on the network's
 * activity. The OK button, and the Retry button after a failure, are wired to listener objects
 * that hold the same Network and StateCallback, so the user's next step goes back to that network.
 */
package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.ble.gateway.core.StateCallback;
import app.util.Utils;
import veldenia.tridonic.R;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

public final class PasswordResetResultHandler implements ResultCallback {
    public final Network owner;
    public final StateCallback target;

    @Override // app.cloud.callback.ResultCallback
    public final void onResult(final ResultCode resultCode, Object result) {
        final Network network = this.owner;
        StateCallback callback = this.target;
        Objects.requireNonNull(network);
        // Clears the shared dialog flag before the new dialog is built and shown.
        Utils.dialogShowing = false;
        AlertDialog.Builder builder = Utils.createDialog(network.domain.casa, -1, null, -1, null, R.string.btn_ok, new ControlClickListenerC(network, callback), -1, null);
        // ResultOk shows the sent message and ResultNotFound shows the not-found message. Any
        // other code shows the failure message and adds a Retry button.
        if (resultCode == ResultCode.ResultOk) {
            builder.setMessage(R.string.msg_passwordResetSent);
        } else if (resultCode == ResultCode.ResultNotFound) {
            builder.setMessage(R.string.msg_passwordResetNotFound);
        } else {
            builder.setMessage(R.string.msg_passwordResetFailed);
            builder.setNeutralButton(R.string.btn_retry, new ConfirmClickListener(network, callback));
        }
        Utils.showDialog(network.domain.casa, "resetPasswordWithNetwork", builder, false);
    }

    public PasswordResetResultHandler(Network network, StateCallback stateCallback) {
        this.owner = network;
        this.target = stateCallback;
    }
}

/*
 * Shows the outcome of a password reset request in a dialog. onResult picks the message from the
 * result code: email sent, address not found, or a generic failure. The OK button closes through
 * CloseDialogListener with the same network and callback. Every result other than success also
 * gets a Retry button that reruns setup for the same email address.
 */
package app.model;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.Utils;
import veldenia.tridonic.R;

import androidx.appcompat.app.AlertDialog;

public final class PasswordResetCallback implements ResultCallback {

    public final Network network;
    public final StateCallback callback;
    public final String email;

    public PasswordResetCallback(Network network, StateCallback callback, String email) {
        this.network = network;
        this.callback = callback;
        this.email = email;
    }

    @Override
    public final void onResult(ResultCode result, Object data) {
        Network network2 = network;
        StateCallback callback2 = callback;
        String email2 = email;

		// The builder starts with only the OK button wired; the message and an optional Retry
		// button are added below.
		AlertDialog.Builder builder = Utils.createDialog(network2.domain.casa, -1, null, -1, null, R.string.btn_ok, new CloseDialogListener(network2, callback2), -1, null);
        String msg;

		if (result == ResultCode.ResultOk) {
			msg = Utils.formatString(network2.domain.casa, R.string.msg_passwordResetEmailSent, email2);
			builder.setMessage(msg);
		} else if (result == ResultCode.ResultNotFound) {
			msg = Utils.formatString(network2.domain.casa, R.string.msg_passwordResetEmailNotFound, email2);
			builder.setMessage(msg);
		} else {
            builder.setMessage(R.string.msg_passwordResetFailed);
		}

		// Retry is offered for not-found as well as for other failures, and the same email and
		// callback are handed to SetupClickListener.
		if (result != ResultCode.ResultOk) {
			builder.setNeutralButton(R.string.btn_retry, new SetupClickListener(network2, email2, callback2));
		}

        // The tag "passwordResetRequest" identifies this dialog to Utils.showDialog.
        Utils.showDialog(network2.domain.casa, "passwordResetRequest", builder, false);
    }
}

/*
 * Takes the e-mail typed in the invite dialog and starts the invite lookup, passing it a
 * completion bound to the same page and address. An empty entry does nothing.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import app.model.AccessRole;
import app.model.DeferredCallback;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;

public final class EmailInviteListener implements DialogInterface.OnClickListener {
    public final EmailInvitePage owner;
    public final EditText input;

    public EmailInviteListener(EmailInvitePage owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String email = input.getText().toString();
        if (!email.isEmpty()) {
            Utils.dialogShowing = false;
            CasaLog.info(owner + " email of user " + email);
            InviteCompletion completion = new InviteCompletion(owner, email);
            CloudSendCallback lookup = new CloudSendCallback(owner, email, completion);
            Network network = owner.network;
            if (network != null) {
                // With a network, admin access is requested first and the lookup runs through a
                // DeferredCallback with the grant result.
                network.requestAccess(false, AccessRole.RoleAdmin, 0, granted -> new DeferredCallback(lookup, network).onResult(granted), false);
            } else {
                // Here network is null, so the lookup is called directly with null.
                lookup.onChange(network);
            }
        }
    }

}

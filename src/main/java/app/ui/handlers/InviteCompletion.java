package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import veldenia.ambi.ui.Casa;

/**
 * The invited user got the role, or not: told on the UI thread.
 */
public final class InviteCompletion implements ResultCallback {
    public final EmailInvitePage page;
    public final String email;

    public InviteCompletion(EmailInvitePage page, String email) {
        this.page = page;
        this.email = email;
    }

    @Override
    public final void onResult(ResultCode code, Object result) {
        Casa.instance.runOnUiThread(new AddUserRoleRunnable(page, code, email));
    }
}

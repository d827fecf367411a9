/*
 * Delivers the result of adding a user role to the email invite page. On ResultOk the page is told
 * which role was added; any other result code shows a generic add-role error.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCode;
import veldenia.tridonic.R;

public final class AddUserRoleRunnable implements Runnable {
    public final EmailInvitePage page;
    public final ResultCode result;
    public final String role;

    public AddUserRoleRunnable(EmailInvitePage emailInvitePage, ResultCode resultCode, String str) {
        this.page = emailInvitePage;
        this.result = resultCode;
        this.role = str;
    }

    @Override
    public final void run() {
        EmailInvitePage emailInvitePage = this.page;
        ResultCode resultCode = this.result;
        String str = this.role;
        if (resultCode == ResultCode.ResultOk) {
            emailInvitePage.onRoleAdded(str);
        } else {
            emailInvitePage.showError(R.string.add_user_role_error);
        }
    }
}

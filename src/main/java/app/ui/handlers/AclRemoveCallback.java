package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

/**
 * A user was taken off the site or network of the users page: the list is loaded again, or the
 * failure is shown.
 */
public final class AclRemoveCallback implements ResultCallback {
    public final EmailInvitePage page;
    public final int alertId;

    public AclRemoveCallback(EmailInvitePage page, int alertId) {
        this.page = page;
        this.alertId = alertId;
    }

    @Override
    public final void onResult(ResultCode code, Object result) {
        if (code == ResultCode.ResultOk) {
            page.loadAccess(null);
        } else {
            page.showError(alertId);
        }
    }
}

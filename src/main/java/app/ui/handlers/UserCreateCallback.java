package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.ui.gateway.cloud.ResultCode;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class UserCreateCallback implements ResultCallback {
    public final UserManagementPage page;

    public UserCreateCallback(UserManagementPage userManagementPage) {
        this.page = userManagementPage;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object obj) {
        UserManagementPage userManagementPage = this.page;
        // The list is reloaded and the progress hidden for every result. Unauthorized shows the
        // "already exists" message, and other failures show the generic one.
        userManagementPage.reload(Casa.instance.session.pageContext, false);
        userManagementPage.hideProgress();
        if (resultCode != ResultCode.ResultOk) {
            userManagementPage.showError(resultCode == ResultCode.ResultUnauthorized ? R.string.user_create_failed_exists : R.string.user_create_failed);
        }
    }
}

/*
 * Finishes a user creation on the account page. The page always reloads the current domain user
 * and hides its progress. On failure it shows an error: the "already exists" message for
 * ResultUnauthorized, a general one otherwise.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class UserCreateCallback implements ResultCallback {
    public final AccountPage page;

    public UserCreateCallback(AccountPage userManagementPage) {
        this.page = userManagementPage;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object obj) {
        AccountPage userManagementPage = this.page;
        userManagementPage.updateUser(Casa.instance.domain.user, false);
        userManagementPage.hideProgress();
        if (resultCode != ResultCode.ResultOk) {
            userManagementPage.showError(resultCode == ResultCode.ResultUnauthorized ? R.string.user_create_failed_exists : R.string.user_create_failed);
        }
    }
}

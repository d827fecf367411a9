package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

/**
 * The account and its sites were loaded again: the list shows them.
 */
public final class SiteListRefreshCallback implements ResultCallback {
    public final SiteListPage page;

    public SiteListRefreshCallback(SiteListPage page) {
        this.page = page;
    }

    @Override
    public final void onResult(ResultCode code, Object result) {
        Casa.instance.runOnUiThread(() -> Utils.recreatePage(page));
    }
}

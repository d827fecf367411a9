/*
 * Handles a site deletion result. On ResultOk the whole app refreshes; otherwise the page shows a
 * delete-failed message. Either way, the site page is refreshed afterwards.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCode;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class SiteDeleteRunnable implements Runnable {
    public final SitePage page;
    public final ResultCode result;

    public SiteDeleteRunnable(SitePage page, ResultCode result) {
        this.page = page;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result == ResultCode.ResultOk) {
            Casa.instance.refresh();
        } else {
            page.showMessage(R.string.site_delete_failed);
        }
        Utils.refreshPage(page);
    }
}

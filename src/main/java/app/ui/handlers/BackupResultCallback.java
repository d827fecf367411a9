package app.ui.handlers;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.Network;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * A backup was made, or not: the progress goes and, on success, the list is loaded again.
 */
public final class BackupResultCallback implements ResultCallback {
    public final NetworkHistoryPage page;
    public final Network network;

    public BackupResultCallback(NetworkHistoryPage page, Network network) {
        this.page = page;
        this.network = network;
    }

    @Override
    public final void onResult(ResultCode code, Object result) {
        page.hideProgress();
        if (code == ResultCode.ResultOk) {
            Casa.instance.runOnUiThread(page::loadHistory);
        } else {
            page.showError(R.string.networkHistory_createFailed);
        }
    }
}

/*
 * Reports the end of a network deletion to the network list page. A result other than ResultOk
 * adds a short toast, but onNetworkDeleted is called with the captured view in every case, so the
 * list updates whether or not deletion succeeded.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.Toast;

import app.cloud.callback.ResultCode;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class DeleteNetworkRunnable implements Runnable {
    public final NetworkListPage page;
    public final ResultCode result;
    public final View view;

    public DeleteNetworkRunnable(NetworkListPage page, ResultCode resultCode, View view) {
        this.page = page;
        this.result = resultCode;
        this.view = view;
    }

    @Override
    public final void run() {
        NetworkListPage page = this.page;
        ResultCode resultCode = this.result;
        View view = this.view;
        if (resultCode != ResultCode.ResultOk) {
            Toast.makeText(Casa.instance, R.string.msg_failedToDeleteNetwork, Toast.LENGTH_SHORT).show();
        }
        page.onNetworkDeleted(view);
    }
}

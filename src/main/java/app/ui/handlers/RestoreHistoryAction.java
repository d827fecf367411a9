/*
 * Restores a network to one of its history entries when the row is clicked. It fetches the entry
 * from the cloud, merges it into the network, marks the network changed and commits it. Every
 * outcome, including an early failure, goes to one RestoreResultCallback.
 */
package app.ui.handlers;

import android.view.View;

import org.json.JSONObject;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.model.Network;
import h.a.i.h.b.a.sort.model.Snapshot;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;

/**
 * Restores the network as it was at a history entry: the entry is fetched, taken into the network
 * and sent to the cloud as its new state.
 */
public final class RestoreHistoryAction implements View.OnClickListener {
    public final NetworkHistoryPage page;
    public final Snapshot history;

    public RestoreHistoryAction(NetworkHistoryPage page, Snapshot history) {
        this.page = page;
        this.history = history;
    }

    @Override
    public final void onClick(View view) {
        Network network = page.network;
        RestoreResultCallback result = new RestoreResultCallback(page);
        // With no network, no cloud id or an entry type of -1, failure is reported at once and no
        // progress is shown.
        if (network == null || network.cloudId == null || history.type == -1) {
            result.onResult(ResultCode.ResultFailed, null);
            return;
        }
        page.showProgress(NetworkHistoryPage.createProgressMessage());
        // For example, cloud id "abc" and type 5 give "network/abc/history/5".
        String path = "network/" + network.cloudId + "/history/" + history.type;
        Casa.instance.cloudConnector.request(path, "restoreNetworkHistory " + path + ": ", network.session, true, "GET", null,
                CloudConnector.ResponseType.JsonObject, new ResultCallback() {
                    @Override
                    public void onResult(ResultCode code, Object json) {
                        if (code == ResultCode.ResultOk) {
                            // The merge, change mark and commit run on the UI thread in this
                            // order, so the merged state is marked changed before it is committed
                            // and success is reported only afterwards.
                            Casa.instance.runOnUiThread(() -> {
                                network.mergeFromJson((JSONObject) json);
                                network.markChanged();
                                network.commitToCloud();
                                result.onResult(ResultCode.ResultOk, null);
                            });
                        } else {
                            // A failed fetch passes the cloud's own result code through.
                            result.onResult(code, null);
                        }
                    }
                });
    }
}

/*
 * Lists a network's history as the cloud keeps it. createView builds the page through RowListPage
 * and then wraps its rows in a RowAdapter. Every setupViews call issues a fresh request, and
 * BackupListCallback receives the result. Without a network or a cloud id no request is sent, and
 * the same callback is handed a failure directly, so both outcomes follow one path.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.list.adapter.RowAdapter;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The backups and snapshots the cloud keeps of a network: make a backup, view one as a preview or
 * restore it.
 */
public class NetworkHistoryPage extends RowListPage {
    public Network network;
    public RowAdapter listAdapter;

    /**
     * This is static so the progress text can be built without a page instance.
     */
    public static String createProgressMessage() {
        return Utils.getString(Casa.instance, R.string.networkHistory_progress);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CasaLog.info(this + "onCreateView");
        View view = super.createView(inflater, container, savedInstanceState);
        // The adapter is made only after super.createView has run, and it wraps rows as they are
        // at that point.
        listAdapter = new RowAdapter(rows);
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return Casa.instance.getText(R.string.networkHistory_title);
    }

    @Override
    public void setupViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(Utils.getColor(Casa.instance, R.color.lightbackground));
        // Because loading happens inside setupViews, every refresh of the page requests the
        // history again.
        loadHistory();
    }

    /**
     * Asks the cloud for the network's history; BackupListCallback fills the list.
     */
    public final void loadHistory() {
        BackupListCallback callback = new BackupListCallback(this);
        if (network != null && network.cloudId != null) {
            // For a cloud id abc the path is network/abc/history. It is fetched with GET using the
            // network's session, and the response is expected to be a JSON array.
            String path = "network/" + network.cloudId + "/history";
            Casa.instance.cloudConnector.request(path, "networkHistory " + path + ": ", network.session, true, "GET", null, CloudConnector.ResponseType.JsonArray, callback);
        } else {
            // The callback gets a failed result with no data, just as it would for a failed
            // request.
            callback.onResult(app.cloud.callback.ResultCode.ResultFailed, null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            Utils.navigate(Casa.instance, parentPage, this);
        }
    }
}

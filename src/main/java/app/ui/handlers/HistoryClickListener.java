/*
 * Loads a saved network snapshot from the cloud on click. It sends a GET, with the network's
 * session, that expects a JSON object, and a NetworkPreviewLoader for the page handles the
 * response. With no network, no cloud id or a type of -1, the loader gets ResultFailed directly
 * and no request is made.
 */
package app.ui.handlers;

import android.view.View;

import h.a.i.h.b.a.sort.model.Snapshot;
import app.cloud.callback.ResultCode;
import app.model.Network;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import app.log.format.LogMessages;

public final class HistoryClickListener implements View.OnClickListener {

	public final NetworkHistoryPage page;

	public final Snapshot historyItem;

	public HistoryClickListener(NetworkHistoryPage page, Snapshot historyItem) {
		this.page = page;
		this.historyItem = historyItem;
	}

	@Override
	public final void onClick(View view) {
		Network network = page.network;
		CloudConnector connector = Casa.instance.cloudConnector;
		int historyId = historyItem.type;
		NetworkPreviewLoader loader = new NetworkPreviewLoader(page, network);
		if (network != null && network.cloudId != null && historyId != -1) {
			// For example, cloud id abc and type 7 give network/abc/history/7.
			String path = LogMessages.newBuilder("network/").append(network.cloudId).append("/history/").append(historyId).toString();
			connector.request(path, LogMessages.concat3("retrieveNetworkFromHistory ", path, ": "), network.session, true, "GET", null,
					CloudConnector.ResponseType.JsonObject, loader);
		} else {
			loader.onResult(ResultCode.ResultFailed, null);
		}
	}
}

/*
 * On success, merges the JSON reply into the network, saves it and returns it. On failure it may
 * mark the network as not found, and it forwards the code with a null payload.
 */
package app.cloud.callback;

import app.model.ModelEvent;
import app.model.Network;
import app.model.NetworkStatus;
import app.model.NetworkType;

import org.json.JSONObject;

public final class NetworkUpdateCallback implements ResultCallback {

    public final Network network;
    public final ResultCallback callback;

    public NetworkUpdateCallback(Network network, ResultCallback callback) {
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultCode code, Object payload) {
        if (code == ResultCode.ResultOk) {
            network.mergeFromJson((JSONObject) payload);
            network.save();
            if (callback != null) callback.onResult(ResultCode.ResultOk, network);
        } else {
            // && binds before ||, so ResultNotFound always qualifies. ResultNoConnection counts
            // only while the network type is NetworkTypeUnknown; on a network of known type it
            // leaves the status alone.
            if (code == ResultCode.ResultNotFound || code == ResultCode.ResultNoConnection && network.networkType == NetworkType.NetworkTypeUnknown) {
                // This check keeps networkWasChanged from being dispatched again when the status
                // is already NotFound.
                if (NetworkStatus.NetworkStatusNotFound != network.status) {
                    network.status = NetworkStatus.NetworkStatusNotFound;
                    network.dispatchToUi(ModelEvent.networkWasChanged, network);
                    network.notifyChanged();
                }
            }
            if (callback != null) callback.onResult(code, null);
        }
    }
}

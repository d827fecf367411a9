/*
 * Completes a create-network request by copying the server's identifiers into the caller's Network
 * object. That same object is then handed back through the result callback.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessRole;
import app.model.Network;
import app.model.NetworkStatus;
import app.util.CasaLog;

import org.json.JSONObject;

/**
 * On a JSON response, fills the network from "network", "session" and "keyID", then marks it admin
 * with status loaded. Any other response reports ResultFailed.
 */
public final class CreateNetworkCallback implements ResponseCallback {
    public final Network network;
    public final ResultCallback callback;

    public CreateNetworkCallback(Network network, ResultCallback callback) {
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object arg) {
        Network network = this.network;
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        // A non-JSON body, including null, is logged with its text and ends the call without
        // touching the network.
        if (!(arg instanceof JSONObject)) {
            StringBuilder sb = new StringBuilder();
            sb.append("createNetwork failed, wrong data ");
            sb.append(arg);
            CasaLog.info(sb.toString());
            if (callback != null) {
                callback.onResult(ResultCode.ResultFailed, null);
                return;
            }
            return;
        }
        JSONObject obj = (JSONObject) arg;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("createNetwork ok, network=");
        sb2.append(obj.optString("network", null));
        CasaLog.info(sb2.toString());
        // The id is read with a null fallback, so a reply without "network" leaves id null; optInt
        // gives 0 when "keyID" is missing or not numeric.
        network.id = obj.optString("network", null);
        network.setSession(obj.optString("session", null));
        network.keyId = obj.optInt("keyID");
        network.role = AccessRole.RoleAdmin;
        network.status = NetworkStatus.NetworkStatusLoaded;
        // The callback receives the mutated input network itself, not a new object.
        if (callback != null) {
            callback.onResult(ResultCode.ResultOk, network);
        }
    }
}

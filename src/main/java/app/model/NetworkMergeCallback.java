/*
 * Handles the server's reply to a network merge. When the result is OK and the data is JSON, it
 * branches on the reply status: MERGED adopts a new session and key id and falls through to take
 * the new revision, UPTODATE takes the revision only, and FETCHED or CONFLICT rebuild the network
 * from the returned JSON and clear pending merge state. On that path the role is then read from
 * the reply and a before-and-after line is logged. notifyResult runs for every result code,
 * including failures.
 */
package app.model;

import org.json.JSONObject;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.log.format.LogMessages;
import app.util.CasaLog;

public final class NetworkMergeCallback implements ResultCallback {
    public final Network network;

    public NetworkMergeCallback(Network network) {
        this.network = network;
    }

    @Override
    public final void onResult(ResultCode resultCode, Object data) {
        Network network = this.network;
        if (resultCode == ResultCode.ResultOk && (data instanceof JSONObject)) {
            JSONObject jsonData = (JSONObject) data;
            // The previous values are kept only for the log line below.
            int prevRev = network.revision;
            int prevGen = network.generation;
            AccessRole prevRole = network.role;
            int newRev = jsonData.optInt("revision");
            String status = jsonData.optString("status", null);
            // A null status is mapped to an empty string, because a switch on a null String throws
            // NullPointerException; it lands in default.
            switch (status != null ? status : "") {
                case "MERGED": {
                    String newSession = jsonData.optString("session", null);
                    if (newSession != null) {
                        network.setSession(newSession);
                        network.keyId = jsonData.optInt("keyID");
                    }
                }
                // merged networks also take the new revision
                case "UPTODATE":
                    network.revision = newRev;
                    break;
                case "FETCHED":
                case "CONFLICT": {
                    JSONObject jsonNetwork = jsonData.optJSONObject("network");
                    // updating is set before the will-update event and the merge so that listeners
                    // can tell a rebuild is in progress.
                    network.updating = true;
                    network.dispatchToUi(ModelEvent.networkWillUpdate, network);
                    network.mergeFromJson(jsonNetwork);
                    network.notifyChanged();
                    network.keyStoreBackup = null;
                    network.pendingNetwork = null;
                    network.pendingCallback = null;
                    network.keyStoreChanged = false;
                    network.onMergeComplete();
                    break;
                }
                default:
                    CasaLog.info(network + ": mergeNetwork unknown status=" + status);
                    break;
            }
            // The role is applied for every OK reply, including unknown statuses; a missing role
            // reads as ordinal 0.
            network.role = AccessRole.fromOrdinal(jsonData.optInt("role"));
            CasaLog.info(LogMessages.newBuilder("MERGE network=").append(network.id).append('(').append(network.name).append(") revision=(").append(prevRev).append("->").append(newRev).append(") generation=(").append(prevGen).append("->").append(network.generation).append(") role=(").append(prevRole).append("->").append(network.role).append(") status=").append(status).toString());
        }
        network.notifyResult(resultCode);
    }
}

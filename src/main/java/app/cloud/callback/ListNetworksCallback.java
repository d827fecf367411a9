/*
 * Merges a server list of networks for one site into the domain model, creating any network not
 * yet known. It then reports ResultOk, or ResultFailed when the payload is not a JSON array. The
 * HTTP status is ignored, and callback receives a null payload.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessRole;
import app.model.Network;
import app.model.NetworkType;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListNetworksCallback implements ResponseCallback {

    public final CloudConnector connector;
    public final String siteId;
    public final ResultCallback callback;

    public ListNetworksCallback(CloudConnector connector, String siteId, ResultCallback callback) {
        this.connector = connector;
        this.siteId = siteId;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int status, Object payload) {
        ResultCode result;
        if (payload instanceof JSONArray) {
            JSONArray array = (JSONArray) payload;
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Elements that are not JSON objects are skipped without notice.
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    // A missing "network" key yields a null id, which is used both for the lookup
                    // and for a newly created network.
                    String networkId = json.optString("network", null);
                    Network network = connector.domain.findNetwork(networkId);
                    if (network == null) {
                        network = connector.domain.createNetwork();
                        network.id = networkId;
                        connector.domain.addNetwork(network);
                    }
                    String oldSiteId = network.siteId;
                    // modified is raised only when the site actually changes, including a change
                    // from or to null.
                    if (!Objects.equals(siteId, oldSiteId)) {
                        network.siteId = siteId;
                        network.modified = true;
                    }
                    network.setSession(json.optString("session", null));
                    // optInt gives 0 when keyID is absent.
                    network.keyId = json.optInt("keyID");
                    AccessRole role = AccessRole.fromOrdinal(json.optInt("role"));
                    if (role != null) {
                        network.role = role;
                    }
                    // A present "manager" key overrides the ordinal role. For example,
                    // {"role":1,"manager":true} ends as RoleAdmin, and "manager":false ends as
                    // RoleUser.
                    if (json.opt("manager") != null) {
                        network.role = json.optBoolean("manager") ? AccessRole.RoleAdmin : AccessRole.RoleUser;
                    }
                    network.setName(json.optString("name", null));
                    network.setNetworkType(NetworkType.fromValue(json.optInt("type")));
                    // Fresh server data resets the retry count and clears the pending state of
                    // every listed network.
                    network.retryCount = 0;
                    network.setPendingState(null);
                }
            }
            if (callback == null) {
                return;
            }
            result = ResultCode.ResultOk;
        } else {
            if (callback == null) {
                return;
            }
            result = ResultCode.ResultFailed;
        }
        callback.onResult(result, null);
    }
}

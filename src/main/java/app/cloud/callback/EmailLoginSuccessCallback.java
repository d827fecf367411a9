/*
 * Takes the reply to an e-mail login into the domain. Anything other than a JSON array reports
 * failure and changes nothing. Each object in the array is matched to a network by its "network"
 * id; if no network matches, a new one is created, given that id and added. The session, key id,
 * role, name, type and the password are then set on it. Entries that are not objects are skipped.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessRole;
import app.model.Network;
import app.model.NetworkType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reply to an e-mail login lists the account's networks, each with a session. Each is taken
 * into the domain (new ones created) and keeps the password as its credentials for a later login.
 */
public final class EmailLoginSuccessCallback implements ResponseCallback {
    public final CloudConnector connector;
    public final String password;
    public final ResultCallback callback;

    public EmailLoginSuccessCallback(CloudConnector connector, String password, ResultCallback callback) {
        this.connector = connector;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int status, Object payload) {
        if (!(payload instanceof JSONArray)) {
            CloudConnector.report(callback, ResultCode.ResultFailed);
            return;
        }
        JSONArray array = (JSONArray) payload;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                String networkId = json.optString("network", null);
                Network network = connector.domain.findNetwork(networkId);
                if (network == null) {
                    network = connector.domain.createNetwork();
                    network.id = networkId;
                    connector.domain.addNetwork(network);
                }
                network.setSession(json.optString("session", null));
                // Missing numbers read as 0 through optInt, so keyID, role and type fall back to 0
                // and to what ordinal and value 0 map to.
                network.keyId = json.optInt("keyID");
                network.role = AccessRole.fromOrdinal(json.optInt("role"));
                network.setName(json.optString("name", null));
                network.setNetworkType(NetworkType.fromValue(json.optInt("type")));
                network.credentials = password;
            }
        }
        // Success is reported even when the array is empty or every entry was skipped.
        CloudConnector.report(callback, ResultCode.ResultOk);
    }
}

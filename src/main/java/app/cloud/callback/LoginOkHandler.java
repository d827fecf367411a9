/*
 * On a JSON login reply, it stores the session, key id and access role on the network, logs them
 * and reports ResultOk. A reply that is not JSON produces no callback.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessRole;
import app.model.Network;

import app.util.CasaLog;
import app.log.format.LogMessages;

import org.json.JSONObject;

public final class LoginOkHandler implements ResponseCallback {
    public final Network network;
    public final ResultCallback callback;

    @Override
    public final void onResponse(int status, Object response) {
        int state = CloudConnector.DEFAULT_TIMEOUT;
        if (response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            // This uses the field before the local copy is declared; both refer to the same
            // network. A missing "session" sets the session to null.
            network.setSession(json.optString("session", null));
            Network network = this.network;
            // optInt gives 0 when "keyID" is absent.
            network.keyId = json.optInt("keyID");
            // A "role" key is read as an ordinal; if fromOrdinal returns null, the existing role
            // stays unchanged.
            if (json.has("role")) {
                AccessRole role = AccessRole.fromOrdinal(json.optInt("role"));
                if (role != null) {
                    network.role = role;
                }
            } else {
                // Without "role", a true "manager" gives RoleAdmin; a false or missing value gives
                // RoleUser.
                network.role = json.optBoolean("manager") ? AccessRole.RoleAdmin : AccessRole.RoleUser;
            }
            CasaLog.info(LogMessages.newBuilder("Login ok: network=").append(network.id).append(" keyID=").append(network.keyId).append(" role=").append(network.role).toString());
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(ResultCode.ResultOk, null);
            }
        }
    }

    public LoginOkHandler(Network network, ResultCallback callback) {
        this.network = network;
        this.callback = callback;
    }
}

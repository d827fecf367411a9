/*
 * Once confirmed, sends a PUT that sets a role for an email address on a site or network. The
 * reply goes to NetworkRoleUpdateCallback and StatusMappingCallback. A non-null network selects
 * the "network/" path and the network's session; otherwise the path uses "site/" and only the user
 * header.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Network;

import app.log.format.LogMessages;

import java.net.URL;

import org.json.JSONObject;

public final class ModifySiteRoleTask implements BooleanCallback {

    public final CloudConnector connector;
    public final Network network;
    public final AccessControl site;
    public final AccessRole role;
    public final String email;
    public final ResultCallback callback;

    public ModifySiteRoleTask(CloudConnector connector, Network network, AccessControl site, AccessRole role, String email, ResultCallback callback) {
        this.connector = connector;
        this.network = network;
        this.site = site;
        this.role = role;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        ResultCode result;
        if (confirmed) {
            try {
                // For example, with network set, site.id "abc" and a role of ordinal 2, the path
                // is network/abc/role/2, resolved against baseUrl. The role travels as its
                // ordinal, so reordering AccessRole changes the path.
                URL url = new URL(connector.baseUrl,
                        new StringBuilder().append(network != null ? "network/" : "site/").append(site.id).append("/role/")
                        .append(role.ordinal()).toString());
                HttpRequest request = new HttpRequest(url, connector);
                request.method = "PUT";
                if (network != null) {
                    request.setSession(network.session);
                } else {
                    // No session header is sent on this path. A null domain user throws here and
                    // ends as ResultFailed through the catch below.
                    request.userId = connector.domain.user.session;
                }
                JSONObject json = new JSONObject();
                json.put("email", email);
                // org.json's put removes a key whose value is null, so a null email or token is
                // left out of the body.
                json.put("token", connector.domain.token);
                request.setJsonBody(json);
                request.responseCallback = new NetworkRoleUpdateCallback(connector, site, role, email, network, callback);
                request.errorCallback = new StatusMappingCallback(callback);
                request.start2();
                return;
            } catch (Exception e) {
                // Setup failures, such as a null site or role, are reported synchronously as
                // ResultFailed.
                LogMessages.logException("modifySiteRole got:", e, e);
                if (callback == null) {
                    return;
                }
                result = ResultCode.ResultFailed;
            }
        } else {
            if (callback == null) {
                return;
            }
            result = ResultCode.ResultNoConnection;
        }
        callback.onResult(result, null);
    }
}

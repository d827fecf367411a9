/*
 * Handles the reply to creating a site. The server-assigned "uuid" becomes the site's id, the site
 * is added to the signed-in user's sites as an admin entry, and the domain is persisted. Then the
 * callback gets ResultOk and the site.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Site;

import org.json.JSONObject;

public final class NetworkRoleCreateCallback implements ResponseCallback {
    public final CloudConnector connector;
    public final Site network;
    public final ResultCallback callback;

    public NetworkRoleCreateCallback(CloudConnector connector, Site network, ResultCallback callback) {
        this.connector = connector;
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object arg) {
        CloudConnector connector = this.connector;
        Site network = this.network;
        ResultCallback callback = this.callback;
        if (arg instanceof JSONObject) {
            // Without "uuid" the id becomes null, yet the entry is still added and persisted.
            network.id = ((JSONObject) arg).optString("uuid", null);
            Domain domain = connector.domain;
            AccessControl newAc = new AccessControl(network.id, network.siteName, AccessRole.RoleAdmin);
            newAc.extension = network;
            domain.user.sites.add(newAc);
            domain.persist();
            if (callback != null) {
                callback.onResult(ResultCode.ResultOk, network);
            }
        } else if (callback != null) {
            callback.onResult(ResultCode.ResultFailed, null);
        }
    }
}

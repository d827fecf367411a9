/*
 * Handles the server's reply to adding a role on a network. If the added user id equals the
 * signed-in user's email, the network is recorded locally as a user-role access entry and the
 * domain is persisted. In every case the result callback then gets ResultOk with the raw response.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Network;
import app.model.UserAccount;

public final class AddNetworkRoleCallback implements ResponseCallback {
    public final CloudConnector connector;
    public final Network network;
    public final String userId;
    public final ResultCallback callback;

    public AddNetworkRoleCallback(CloudConnector connector, Network network, String userId, ResultCallback callback) {
        this.connector = connector;
        this.network = network;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object arg) {
        CloudConnector connector = this.connector;
        Network network = this.network;
        String userId = this.userId;
        ResultCallback callback = this.callback;
        if (network != null) {
            UserAccount user = connector.domain.user;
            // Only a grant to the signed-in account, matched by email, changes local data; userId
            // must not be null here.
            if (user != null && userId.equals(user.email)) {
                AccessControl newAc = new AccessControl(network.id, network.name, AccessRole.RoleUser);
                newAc.extension = network;
                connector.domain.user.networks.add(newAc);
                connector.domain.persist();
            }
        }
        if (callback != null) {
            callback.onResult(ResultCode.ResultOk, arg);
        }
    }
}

/*
 * Applies a role change after the server accepted it. The given access entry always gets the new
 * role. If the changed user is the signed-in user, identified by email, the matching entry in that
 * user's own list is updated too and the domain is persisted. The callback then receives ResultOk
 * with the raw response.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Network;
import app.model.UserAccount;
import app.util.Utils;

import java.util.Objects;

public final class NetworkRoleUpdateCallback implements ResponseCallback {
    public final CloudConnector connector;
    public final AccessControl role;
    public final AccessRole roleType;
    public final String userId;
    public final Network network;
    public final ResultCallback callback;

    public NetworkRoleUpdateCallback(
            CloudConnector connector,
            AccessControl role,
            AccessRole roleType,
            String userId,
            Network network,
            ResultCallback callback
    ) {
        this.connector = connector;
        this.role = role;
        this.roleType = roleType;
        this.userId = userId;
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object arg) {
        CloudConnector connector = this.connector;
        AccessControl role = this.role;
        AccessRole roleType = this.roleType;
        String userId = this.userId;
        Network network = this.network;
        ResultCallback callback = this.callback;
        // This entry is updated whoever it belongs to, but nothing is persisted unless the local
        // copy below also matches.
        role.role = roleType;
        UserAccount user = connector.domain.user;
        if (user != null) {
            String email = user.email;
            // the changed role belongs to the signed-in user: update the local copy too
            if (Objects.equals(userId, email)) {
                Domain domain = connector.domain;
                AccessControl match;
                // A non-null network means a network role, looked up by the role's id in the
                // user's networks. With null it is a site role, and the sites list is searched.
                if (network != null) {
                    UserAccount current = domain.user;
                    match = UserAccount.findByKey(role.id, current.networks);
                } else {
                    UserAccount current = domain.user;
                    match = UserAccount.findByKey(role.id, current.sites);
                }
                if (match != null) {
                    match.role = roleType;
                    connector.domain.persist();
                }
            }
        }
        if (callback != null) {
            callback.onResult(ResultCode.ResultOk, arg);
        }
    }
}

/*
 * Completes a delete of the signed-in user's network membership by removing that access entry from
 * the local user. It then reports ResultOk with the raw response.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import app.model.AccessControl;

public final class NetworkRoleDeleteCallback implements ResponseCallback {
    public final CloudConnector connector;
    public final AccessControl role;
    public final ResultCallback callback;

    public NetworkRoleDeleteCallback(CloudConnector connector, AccessControl role, ResultCallback callback) {
        this.connector = connector;
        this.role = role;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object arg) {
        // remove the role from the local user data
        Domain domain = connector.domain;
        AccessControl role = this.role;
        ResultCallback callback = this.callback;
        // Neither the status s nor the body is inspected; any response counts as success.
        domain.user.removeNetwork(role);
        if (callback != null) {
            callback.onResult(ResultCode.ResultOk, arg);
        }
    }
}

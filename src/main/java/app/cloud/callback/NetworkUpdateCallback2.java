/*
 * Handles a successful removal of a user's access to a network or site. If the removed user is the
 * current domain user, the matching entry is removed from that user's local lists. The caller then
 * gets ResultOk with the raw response data, whatever the status code.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessControl;
import app.model.Network;

import java.util.Objects;

public final class NetworkUpdateCallback2 implements ResponseCallback {
    public final CloudConnector connector;
    public final String userToken;
    public final Network network;
    public final AccessControl site;
    public final ResultCallback callback;

    public NetworkUpdateCallback2(CloudConnector connector, String userToken, Network network, AccessControl accessControl, ResultCallback resultCallback) {
        this.connector = connector;
        this.userToken = userToken;
        this.network = network;
        this.site = accessControl;
        this.callback = resultCallback;
    }

    @Override
    public void onResponse(int statusCode, Object responseData) {
        // The user must be non-null here, or this throws before the callback runs.
        if (Objects.equals(this.userToken, this.connector.domain.user.id)) {
            // A non-null network means the removal was network-scoped, so the AccessControl is
            // taken off the user's networks. Otherwise it is taken off the user's sites.
            if (this.network != null) {
                this.connector.domain.user.removeNetwork(this.site);
            } else {
                this.connector.domain.user.removeSite(this.site);
            }
        }
        if (this.callback != null) {
            // The status code is not checked, so any response routed here counts as success.
            this.callback.onResult(ResultCode.ResultOk, responseData);
        }
    }
}

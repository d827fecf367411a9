/*
 * Runs once network availability is known and grants a role to a user, named by email, on a site
 * or a network with a PUT. The body holds the email and the connector's domain token. A non-null
 * site takes priority and is authorised with the current user's session. Otherwise the network is
 * used with the network's own session. AddNetworkRoleCallback gets the response and
 * StatusErrorCallback gets errors.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import app.model.Network;
import app.model.Site;

import java.net.URL;

import org.json.JSONObject;

public final class SetSiteRoleTask implements BooleanCallback {
    public final CloudConnector connector;
    public final Site site;
    public final Network network;
    public final String email;
    public final ResultCallback callback;

    public SetSiteRoleTask(CloudConnector connector, Site site, Network network, String email, ResultCallback resultCallback) {
        this.connector = connector;
        this.site = site;
        this.network = network;
        this.email = email;
        this.callback = resultCallback;
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        if (networkAvailable) {
            try {
                // 1 is the role id of AccessRole.RoleUser
                HttpRequest request = new HttpRequest(new URL(this.connector.baseUrl, "" + (this.site != null ? "site/" + this.site.id : "network/" + this.network.id) + "/role/" + 1), this.connector);
                request.method = "PUT";
                // This follows the same rule as the path above, so the credentials always match
                // the chosen resource.
                if (this.site != null) {
                    // Here the domain user must be non-null. Otherwise the NullPointerException is
                    // caught below and reported as ResultFailed.
                    request.userId = this.connector.domain.user.session;
                } else {
                    request.setSession(this.network.session);
                }
                JSONObject body = new JSONObject();
                body.put("email", this.email);
                body.put("token", this.connector.domain.token);
                request.setJsonBody(body);
                // The handler is given the network, not the site, so in the site branch it
                // receives whatever network the caller passed, which may be null.
                request.responseCallback = new AddNetworkRoleCallback(this.connector, this.network, this.email, this.callback);
                request.errorCallback = new StatusErrorCallback(this.callback);
                request.start2();
            } catch (Exception e) {
                LogMessages.logException("setSiteRole got:", e, e);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        } else if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultNoConnection, null);
        }
    }
}

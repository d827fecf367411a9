/*
 * Runs once network availability is known and removes a user, named by email, from a network or a
 * site with a DELETE request. Whether a network was given selects both the URL prefix and the
 * credentials. On success NetworkUpdateCallback2 may also drop the entry from the local user.
 * ResultCodeCallback maps HTTP errors to result codes.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import app.model.AccessControl;
import app.model.Network;

import java.net.URL;

public final class DeleteSiteRoleTask implements BooleanCallback {
    public final CloudConnector connector;
    public final Network network;
    public final AccessControl site;
    public final String email;
    public final ResultCallback callback;

    public DeleteSiteRoleTask(CloudConnector connector, Network network, AccessControl site, String email, ResultCallback callback) {
        this.connector = connector;
        this.network = network;
        this.site = site;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        if (networkAvailable) {
            try {
                // Both branches build the path from site.id and put the email into the path as
                // given. A non-null network selects network/{id}/user/{email}, and a null network
                // selects site/{id}/user/{email}.
                HttpRequest request = new HttpRequest(new URL(this.connector.baseUrl, this.network != null ? "network/" + this.site.id + "/user/" + this.email : "site/" + this.site.id + "/user/" + this.email), this.connector);
                request.method = "DELETE";
                if (this.network != null) {
                    request.setSession(this.network.session);
                } else {
                    // Here the domain user must be non-null. Otherwise the NullPointerException is
                    // caught below and reported as ResultFailed.
                    request.userId = this.connector.domain.user.session;
                }
                request.setEmptyJsonBody();
                // The email is passed in the position the callback treats as the user token, which
                // it compares with the current user's id to decide whether to update local state.
                request.responseCallback = new NetworkUpdateCallback2(this.connector, this.email, this.network, this.site, this.callback);
                request.errorCallback = new ResultCodeCallback(this.callback);
                request.start2();
            } catch (Exception e) {
                LogMessages.logException("deleteSiteRole got:", e, e);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        } else if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultNoConnection, null);
        }
    }
}

/*
 * Runs once network availability is known and creates a site by POSTing the site's JSON to the
 * site path. The request is authorised with the current user's session. NetworkRoleCreateCallback
 * gets the response and CreateSiteFailureCallback gets errors, both sharing the caller's callback.
 * With no session the caller gets ResultForbidden and nothing is sent. With no network it gets
 * ResultNoConnection, and a setup exception gives ResultFailed.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import app.model.Site;
import app.model.UserAccount;

import java.net.URL;

public final class CreateSiteTask implements BooleanCallback {
    public final CloudConnector connector;
    public final ResultCallback callback;
    public final Site site;

    public CreateSiteTask(CloudConnector connector, ResultCallback resultCallback, Site site) {
        this.connector = connector;
        this.callback = resultCallback;
        this.site = site;
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        if (networkAvailable) {
            // The domain user can be null, and that case is treated the same as a user without a
            // session.
            UserAccount user = this.connector.domain.user;
            String session = null;
            if (user != null) {
                session = user.session;
            }
            // This check comes before any URL or request is built, so an unauthenticated call
            // never reaches the network.
            if (session == null) {
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultForbidden, null);
                    return;
                }
                return;
            }
            try {
                HttpRequest request = new HttpRequest(new URL(this.connector.baseUrl, "site"), this.connector);
                request.method = "POST";
                // The session string is stored directly in userId here, not passed through
                // setSession.
                request.userId = session;
                request.setJsonBody(this.site.toJson());
                // The response handler gets the connector and the site so it can act on the
                // created site, not just report status.
                request.responseCallback = new NetworkRoleCreateCallback(this.connector, this.site, this.callback);
                request.errorCallback = new CreateSiteFailureCallback(this.callback);
                request.start2();
            } catch (Exception e) {
                LogMessages.logException("createSite failed with ", e, e);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        } else if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultNoConnection, null);
        }
    }
}

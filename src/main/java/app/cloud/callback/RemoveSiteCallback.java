/*
 * Deletes a site in the cloud once connectivity has been confirmed. It sends a DELETE to
 * "site/<id>" with the user's session as userId. The JSON body carries the given password and the
 * domain token. Success goes to NetworkRoleRemoveCallback, which also receives the site, and
 * errors go to ErrorForwarder. No connection reports ResultNoConnection, and any exception while
 * preparing the request is logged and reported as ResultFailed.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;
import app.model.Site;

import java.net.URL;

import org.json.JSONObject;

public final class RemoveSiteCallback implements BooleanCallback {
    public final CloudConnector cloudConnector;
    public final Site site;
    public final String password;
    public final ResultCallback callback;

    @Override
    public final void onConfirm(boolean connected) {
        CloudConnector cloudConnector = this.cloudConnector;
        Site site = this.site;
        String password = this.password;
        ResultCallback resultCallback = this.callback;
        if (connected) {
            try {
                URL url = new URL(cloudConnector.baseUrl, "site/" + site.id);
                HttpRequest request = new HttpRequest(url, cloudConnector);
                request.method = "DELETE";
                // A null domain user makes this line throw; the catch below turns that into
                // ResultFailed.
                request.userId = cloudConnector.domain.user.session;
                JSONObject json = new JSONObject();
                // With org.json, putting a null value removes the key, so a null password or token
                // is left out of the body.
                json.put("password", password);
                json.put("token", cloudConnector.domain.token);
                request.setJsonBody(json);
                // The site is passed on so that the success handler can act on the same site
                // object after the delete.
                request.responseCallback = new NetworkRoleRemoveCallback(cloudConnector, site, resultCallback);
                request.errorCallback = new ErrorForwarder(resultCallback);
                request.start2();
                return;
            } catch (Exception e) {
                LogMessages.logException("removeSite got:", e, e);
                if (resultCallback == null) {
                    return;
                }
                resultCallback.onResult(ResultCode.ResultFailed, null);
                return;
            }
        }
        if (resultCallback != null) {
            resultCallback.onResult(ResultCode.ResultNoConnection, null);
        }
    }

    public RemoveSiteCallback(CloudConnector cloudConnector, Site site, String password, ResultCallback callback) {
        this.cloudConnector = cloudConnector;
        this.site = site;
        this.password = password;
        this.callback = callback;
    }
}

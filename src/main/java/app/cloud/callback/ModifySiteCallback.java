/*
 * Saves a site's settings to the cloud once connectivity has been confirmed. It sends a PUT to
 * "site/<id>" with the site's JSON as body and the user's session as userId. Success goes to
 * NetworkUpdateCallback3 and errors go to HttpErrorCallback2. No connection reports
 * ResultNoConnection, and an exception while preparing the request reports ResultFailed.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;
import app.model.Site;

import java.net.URL;

public final class ModifySiteCallback implements BooleanCallback {
    public final CloudConnector cloudConnector;
    public final Site site;
    public final ResultCallback callback;

    @Override
    public final void onConfirm(boolean connected) {
        CloudConnector cloudConnector = this.cloudConnector;
        Site site = this.site;
        ResultCallback resultCallback = this.callback;
        if (connected) {
            try {
                // For site id 7 the path is "site/7", resolved against baseUrl by java.net.URL
                // rules.
                URL url = new URL(cloudConnector.baseUrl, "site/" + site.id);
                HttpRequest request = new HttpRequest(url, cloudConnector);
                request.method = "PUT";
                // A null domain user throws NullPointerException here; it is caught below and
                // reported as ResultFailed.
                request.userId = cloudConnector.domain.user.session;
                // The body is built from the site at confirm time, so later edits are not
                // included.
                request.setJsonBody(site.toJson());
                request.responseCallback = new NetworkUpdateCallback3(cloudConnector, resultCallback);
                request.errorCallback = new HttpErrorCallback2(resultCallback);
                request.start2();
                return;
            } catch (Exception e) {
                LogMessages.logException("modifySite got:", e, e);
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

    public ModifySiteCallback(CloudConnector cloudConnector, Site site, ResultCallback callback) {
        this.cloudConnector = cloudConnector;
        this.site = site;
        this.callback = callback;
    }
}

/*
 * Runs once network availability is known and, if the network is available, asks the cloud to
 * attach a network to a site with a PUT that carries an empty JSON body. The network's session and
 * the connector's domain token go on the request. AttachNetworkHandler gets the response and
 * HttpErrorCallback gets HTTP errors, and both share the same result callback. Every outcome
 * reaches that callback at most once, and only when it is non-null.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import app.model.Network;
import app.model.Site;

import java.net.URL;

public final class AttachNetworkTask implements BooleanCallback {
    public final CloudConnector connector;
    public final Network network;
    public final Site site;
    public final ResultCallback callback;

    public AttachNetworkTask(CloudConnector connector, Network network, Site site, ResultCallback resultCallback) {
        this.connector = connector;
        this.network = network;
        this.site = site;
        this.callback = resultCallback;
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        if (networkAvailable) {
            try {
                // The relative path is resolved against baseUrl. For example, network id 7 and
                // site id 3 give network/7/site/3. A malformed URL throws here and is reported as
                // ResultFailed by the catch below.
                HttpRequest request = new HttpRequest(new URL(this.connector.baseUrl, "network/" + this.network.id + "/site/" + this.site.id), this.connector);
                request.method = "PUT";
                request.setSession(this.network.session);
                request.token = this.connector.domain.token;
                request.setEmptyJsonBody();
                request.responseCallback = new AttachNetworkHandler(this.connector, this.network, this.site, this.callback);
                request.errorCallback = new HttpErrorCallback(this.callback);
                // All setup has to finish before start2, because the handlers are read from the
                // request once it runs.
                request.start2();
            } catch (Exception e) {
                // The catch covers both URL building and request setup, so nothing has been sent
                // when this runs.
                LogMessages.logException("attachNetwork got:", e, e);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        } else if (this.callback != null) {
            // With no network no request is built, and the caller gets ResultNoConnection with
            // null data.
            this.callback.onResult(ResultCode.ResultNoConnection, null);
        }
    }
}

/*
 * Runs once network availability is known and detaches a network from its site with a DELETE to
 * network/{id}/site. The request carries the network's session and an empty JSON body.
 * RemoveNetworkHandler gets the response and ErrorStatusForwarder gets errors, both holding the
 * caller's callback. Setup exceptions give ResultFailed, and having no network gives
 * ResultNoConnection.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import app.model.Network;

import java.net.URL;

public final class DetachNetworkTask implements BooleanCallback {
    public final CloudConnector connector;
    public final Network network;
    public final ResultCallback callback;

    public DetachNetworkTask(CloudConnector connector, Network network, ResultCallback resultCallback) {
        this.connector = connector;
        this.network = network;
        this.callback = resultCallback;
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        if (networkAvailable) {
            try {
                // The site id is not part of the path, so the request names only the network.
                HttpRequest request = new HttpRequest(new URL(this.connector.baseUrl, "network/" + this.network.id + "/site"), this.connector);
                request.method = "DELETE";
                request.setSession(this.network.session);
                request.setEmptyJsonBody();
                // Unlike attaching, the response handler here is given the network and callback
                // but not the connector.
                request.responseCallback = new RemoveNetworkHandler(this.network, this.callback);
                request.errorCallback = new ErrorStatusForwarder(this.callback);
                request.start2();
            } catch (Exception e) {
                LogMessages.logException("attachNetwork got:", e, e);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        } else if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultNoConnection, null);
        }
    }
}

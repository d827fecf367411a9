/*
 * Once confirmed, issues a DELETE for network/<id> under connector.baseUrl, authenticated with the
 * network's session. The outcome is left to RemoveNetworkSuccessCallback and
 * RemoveNetworkErrorCallback. The task answers callback itself only when declined or when building
 * the request throws.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.Network;

import app.util.CasaLog;

import java.net.URL;

public final class RemoveNetworkTask implements BooleanCallback {

    public final CloudConnector connector;
    public final Network network;
    public final ResultCallback callback;

    public RemoveNetworkTask(CloudConnector connector, Network network, ResultCallback callback) {
        this.connector = connector;
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        ResultCode result;
        if (confirmed) {
            try {
                URL url = new URL(connector.baseUrl, "network/" + network.id);
                HttpRequest request = new HttpRequest(url, connector);
                // setSession also copies the signed-in user's session into userId when the domain
                // has a user.
                request.setSession(network.session);
                request.method = "DELETE";
                // This sets only the JSON content type; execute writes no body because the array
                // is empty.
                request.setEmptyJsonBody();
                request.responseCallback = new RemoveNetworkSuccessCallback(network, callback);
                request.errorCallback = new RemoveNetworkErrorCallback(network, callback);
                request.start2();
                return;
            } catch (Exception e) {
                CasaLog.error("removeNetwork failed, network=" + network + " got:" + e, e);
                if (callback == null) {
                    return;
                }
                result = ResultCode.ResultFailed;
            }
        } else {
            if (callback == null) {
                return;
            }
            // A declined confirmation reports ResultNoConnection with a null payload.
            result = ResultCode.ResultNoConnection;
        }
        callback.onResult(result, null);
    }
}

/*
 * Error handler for network sync. It logs the network, status and message, then reports the status
 * mapped by CloudConnector.resultCodeFor with no payload.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;
import app.model.Network;

public final class SyncNetworkFailureCallback implements ErrorCallback {
    public final Network network;
    public final ResultCallback callback;

    public SyncNetworkFailureCallback(Network network, ResultCallback callback) {
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onError(int s, String m) {
        Network network = this.network;
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        StringBuilder sb = new StringBuilder();
        sb.append("syncNetwork failed, network=");
        sb.append(network);
        sb.append(", status=");
        sb.append(s);
        sb.append(", error=");
        LogMessages.logBuilder(sb, m);
        // Unlike the upload handler, the message is not passed on; the callback learns only the
        // result code.
        if (callback != null) {
            callback.onResult(CloudConnector.resultCodeFor(s), null);
        }
    }
}

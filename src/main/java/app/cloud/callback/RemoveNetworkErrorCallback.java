/*
 * Error handler for removing a network that logs the network, then reports ResultFailed with null
 * data whatever the status or message.
 */
package app.cloud.callback;

import app.model.Network;

import app.util.CasaLog;

public final class RemoveNetworkErrorCallback implements ErrorCallback {
    public final Network network;
    public final ResultCallback callback;

    @Override
    public void onError(int statusCode, String errorMessage) {
        // The network is included in the log only, and the caller gets no error detail.
        CasaLog.info("removeNetwork failed, network=" + this.network);
        if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultFailed, null);
        }
    }

    public RemoveNetworkErrorCallback(Network network, ResultCallback callback) {
        this.network = network;
        this.callback = callback;
    }
}

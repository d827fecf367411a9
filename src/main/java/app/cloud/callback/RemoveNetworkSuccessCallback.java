/*
 * Logs the removed network, then reports ResultOk with a null payload for any response that
 * reaches it, ignoring status and body. Failures arrive through the error callback instead.
 */
package app.cloud.callback;

import app.model.Network;

import app.util.CasaLog;

public final class RemoveNetworkSuccessCallback implements ResponseCallback {

    public final Network network;
    public final ResultCallback callback;

    public RemoveNetworkSuccessCallback(Network network, ResultCallback callback) {
        this.network = network;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int status, Object payload) {
        CasaLog.info("removeNetwork ok, network=" + network);
        if (callback != null) callback.onResult(ResultCode.ResultOk, null);
    }
}

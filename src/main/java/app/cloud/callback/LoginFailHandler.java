package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.Network;

import app.log.format.LogMessages;

/**
 * Logs the failed login with network id, HTTP status and error text.
 * CloudConnector.resultCodeFor turns the status into the result code.
 */
public final class LoginFailHandler implements ErrorCallback {
    public final Network network;
    public final ResultCallback callback;

    @Override
    public final void onError(int status, String error) {
        int state = CloudConnector.DEFAULT_TIMEOUT;
        LogMessages.logBuilder(LogMessages.newBuilder("Login failed: network=").append(this.network.id).append(" status=").append(status).append(" error="), error);
        ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onResult(CloudConnector.resultCodeFor(status), null);
        }
    }

    public LoginFailHandler(Network network, ResultCallback callback) {
        this.network = network;
        this.callback = callback;
    }
}

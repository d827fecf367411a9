/*
 * Persists the domain after an update request answers, whatever its status or body. It then
 * reports ResultOk with the raw response to the optional callback.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

public final class NetworkUpdateCallback3 implements ResponseCallback {
    public final CloudConnector connector;
    public final ResultCallback callback;

    public NetworkUpdateCallback3(CloudConnector connector, ResultCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object arg) {
        CloudConnector connector = this.connector;
        ResultCallback callback = this.callback;
        // Persist is called before the callback runs.
        connector.domain.persist();
        if (callback != null) {
            callback.onResult(ResultCode.ResultOk, arg);
        }
    }
}

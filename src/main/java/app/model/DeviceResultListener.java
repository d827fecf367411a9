/*
 * Bridges a result callback to a network: each result code goes to the owning Network's
 * handleResult, and the data argument is dropped.
 */
package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

public final class DeviceResultListener implements ResultCallback {

    public final Network owner;

    public DeviceResultListener(Network owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(ResultCode result, Object data) {
        owner.handleResult(result);
    }
}

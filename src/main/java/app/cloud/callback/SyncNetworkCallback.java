/*
 * Response handler for network sync that reports ResultOk with the data when the response is a
 * JSONObject. Any other data, including null, is reported as ResultFailed with null.
 */
package app.cloud.callback;

import app.util.CasaLog;

import org.json.JSONObject;

public final class SyncNetworkCallback implements ResponseCallback {
    public final ResultCallback callback;

    public SyncNetworkCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void onResponse(int statusCode, Object responseData) {
        // Only the data type is checked, not the status code, so a JSONObject on any status counts
        // as success.
        if (responseData instanceof JSONObject) {
            CasaLog.info("syncNetwork ok");
            if (this.callback != null) {
                this.callback.onResult(ResultCode.ResultOk, responseData);
                return;
            }
            return;
        }
        // The data is logged before being dropped, so the log keeps what was received.
        CasaLog.info("syncNetwork failed, wrong data " + responseData);
        if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultFailed, null);
        }
    }
}

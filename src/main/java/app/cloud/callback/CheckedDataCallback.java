/*
 * Checks that an HTTP response has the status and data type the caller expects, logs the outcome
 * under the given tag, and turns it into ResultOk with the data or ResultFailed with null. A null
 * expected type means the response should have no body, so only status 204 counts as success.
 * Otherwise the status must be 200 and the data must be an instance of the Java type that the enum
 * constant's ordinal selects.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.util.CasaLog;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CheckedDataCallback implements ResponseCallback {
    public final CloudConnector.ResponseType expectedType;
    public final String tag;
    public final ResultCallback callback;

    public CheckedDataCallback(CloudConnector.ResponseType expectedType, String tag, ResultCallback callback) {
        this.expectedType = expectedType;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void onResponse(int statusCode, Object responseData) {
        boolean ok = false;
        CloudConnector.ResponseType new_has_data = this.expectedType;
        // Example: with a null expected type, a 200 carrying a JSONObject still fails, because
        // only 204 is accepted.
        if (new_has_data == null) {
            ok = statusCode == 204;
        } else if (statusCode == 200) {
            // expected types in declaration order: raw bytes, JSON object, JSON array, string
            switch (new_has_data.ordinal()) {
                case 0:
                    ok = responseData instanceof byte[];
                    break;
                case 1:
                    ok = responseData instanceof JSONObject;
                    break;
                case 2:
                    ok = responseData instanceof JSONArray;
                    break;
                case 3:
                    ok = responseData instanceof String;
                    break;
            }
        }
        // If no callback was given, each branch below returns after logging, so the onResult call
        // at the end only runs with a non-null callback.
        ResultCode result = null;
        if (ok) {
            CasaLog.info(this.tag + "ok");
            if (this.callback != null) {
                result = ResultCode.ResultOk;
            } else {
                return;
            }
        } else {
            CasaLog.info(this.tag + "failed, wrong data=" + responseData);
            if (this.callback != null) {
                result = ResultCode.ResultFailed;
                // The data is logged before it is cleared, so the log still shows the mismatching
                // payload while the caller receives null.
                responseData = null;
            } else {
                return;
            }
        }
        this.callback.onResult(result, responseData);
    }
}

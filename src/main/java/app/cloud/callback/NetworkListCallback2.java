/*
 * Turns a successful JSON array of networks into a list of Network objects, each created by the
 * domain and filled from its JSON element. The list is handed on with ResultOk. Other result codes
 * are forwarded with a null payload.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.Network;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetworkListCallback2 implements ResultCallback {
    public final CloudConnector connector;
    public final ResultCallback callback;

    public NetworkListCallback2(CloudConnector connector, ResultCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultCode r, Object arg) {
        CloudConnector connector = this.connector;
        ResultCallback callback = this.callback;
        if (r == ResultCode.ResultOk) {
            // On ResultOk, arg must be a JSONArray. Elements that are not objects are skipped, so
            // [{...}, 5, {...}] yields two networks.
            JSONArray networks = (JSONArray) arg;
            ArrayList result = new ArrayList<>();
            int count = networks.length();
            for (int i = 0; i < count; i++) {
                JSONObject json = networks.optJSONObject(i);
                if (json != null) {
                    Network newNetwork = connector.domain.createNetwork();
                    newNetwork.loadJson(json);
                    result.add(newNetwork);
                }
            }
            if (callback != null) {
                callback.onResult(ResultCode.ResultOk, result);
            }
        } else if (callback != null) {
            callback.onResult(r, null);
        }
    }
}

/*
 * Converts an Ok JSON array into a list of AccessControl entries, attaching a parsed user to each
 * entry where one is present. It forwards the list as the payload; other codes pass through
 * unchanged.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.AccessControl;
import app.model.UserAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetworkListCallback implements ResultCallback {

    public final CloudConnector connector;
    public final ResultCallback callback;

    public NetworkListCallback(CloudConnector connector, ResultCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultCode code, Object payload) {
        if (code == ResultCode.ResultOk) {
            // An Ok payload must be a JSONArray, otherwise this cast throws.
            JSONArray array = (JSONArray) payload;
            ArrayList<AccessControl> list = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = array.optJSONObject(i);
                // Each element is parsed twice from the same object: once as an access entry and
                // once as an optional user.
                AccessControl entry = AccessControl.fromJson(json, connector.domain);
                UserAccount user = UserAccount.fromJson(json, connector.domain);
                if (user != null) {
                    user.userName = json.optString("user", null);
                    entry.extension = user;
                    // String.format prints null parts literally, so first "X" with a null lastName
                    // gives "X null".
                    entry.name = String.format("%s %s", user.first, user.lastName);
                }
                list.add(entry);
            }
            // The list keeps the array's order.
            if (callback != null) callback.onResult(ResultCode.ResultOk, list);
        } else if (callback != null) {
            callback.onResult(code, payload);
        }
    }
}

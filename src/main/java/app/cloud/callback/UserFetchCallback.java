/*
 * Applies a login or account reply to the given account. When present, "user" and "session" from
 * the JSON overwrite its id and session. The account is then installed in the domain with
 * setAccount, and the callback gets ResultOk with it. A non-JSON reply reports ResultFailed and
 * changes nothing.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.UserAccount;

import org.json.JSONObject;

public final class UserFetchCallback implements ResponseCallback {
    public final CloudConnector connector;
    public final UserAccount user;
    public final ResultCallback callback;

    public UserFetchCallback(CloudConnector connector, UserAccount user, ResultCallback callback) {
        this.connector = connector;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int s, Object arg) {
        CloudConnector connector = this.connector;
        UserAccount user = this.user;
        ResultCallback callback = this.callback;
        if (arg instanceof JSONObject) {
            JSONObject json = (JSONObject) arg;
            String userId = json.optString("user", null);
            String session = json.optString("session", null);
            // A missing field keeps the account's previous value instead of clearing it.
            if (userId != null) {
                user.id = userId;
            }
            if (session != null) {
                user.session = session;
            }
            connector.domain.setAccount(user);
            if (callback != null) {
                callback.onResult(ResultCode.ResultOk, user);
            }
        } else if (callback != null) {
            callback.onResult(ResultCode.ResultFailed, null);
        }
    }
}

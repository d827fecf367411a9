/*
 * Turns a successful user fetch into the domain's current account and forwards the outcome. Non-Ok
 * codes are passed to callback unchanged, together with their payload.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.UserAccount;

import app.util.CasaLog;

import org.json.JSONObject;

public final class GetUserCallback implements ResultCallback {

    public final CloudConnector connector;
    public final UserAccount user;
    public final ResultCallback callback;

    public GetUserCallback(CloudConnector connector, UserAccount user, ResultCallback callback) {
        this.connector = connector;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public final void onResult(ResultCode code, Object payload) {
        if (code == ResultCode.ResultOk) {
            // An Ok payload must be a JSONObject; any other type makes this cast throw.
            JSONObject json = (JSONObject) payload;
            CasaLog.info("getUser result=" + json);
            UserAccount loaded = UserAccount.fromJson(json, connector.domain);
            if (loaded != null) {
                // keep the locally known values, the server does not return them
                loaded.password = user.password;
                loaded.session = user.session;
                connector.domain.setAccount(loaded);
            }
            // Reports whatever connector.domain.user holds afterwards. When parsing gave null,
            // setAccount is skipped and the earlier account is returned with ResultOk.
            if (callback != null) callback.onResult(ResultCode.ResultOk, connector.domain.user);
        } else if (callback != null) {
            callback.onResult(code, payload);
        }
    }
}

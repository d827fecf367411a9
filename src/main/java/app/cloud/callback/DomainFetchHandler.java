/*
 * Turns the account JSON from the cloud into the domain's user account. An existing account is
 * reloaded in place; otherwise one is built from the JSON. The given session string is kept in the
 * account, which is then installed with setAccount and returned with ResultOk. A reply that is not
 * JSON, or a failed build, reports ResultFailed.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.UserAccount;

import org.json.JSONObject;

public final class DomainFetchHandler implements ResponseCallback {
    public final CloudConnector cloudConnector;
    public final String session;
    public final ResultCallback callback;

    @Override
    public final void onResponse(int status, Object response) {
        CloudConnector cloudConnector = this.cloudConnector;
        String session = this.session;
        ResultCallback resultCallback = this.callback;
        if (response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            UserAccount userAccount = cloudConnector.domain.user;
            // Without a current user, fromJson builds a new account; if it returns null, the code
            // falls through to ResultFailed.
            if (userAccount == null) {
                userAccount = UserAccount.fromJson(json, cloudConnector.domain);
            } else {
                userAccount.loadFromJson(json);
            }
            if (userAccount != null) {
                // The session passed to the constructor is written to the password field,
                // replacing any value loaded from the JSON.
                userAccount.password = session;
                cloudConnector.domain.setAccount(userAccount);
                if (resultCallback != null) {
                    resultCallback.onResult(ResultCode.ResultOk, userAccount);
                    return;
                }
                return;
            }
        }
        // Reached both for a reply that is not JSON and for a null account.
        if (resultCallback != null) {
            resultCallback.onResult(ResultCode.ResultFailed, null);
        }
    }

    public DomainFetchHandler(CloudConnector cloudConnector, String session, ResultCallback callback) {
        this.cloudConnector = cloudConnector;
        this.session = session;
        this.callback = callback;
    }
}

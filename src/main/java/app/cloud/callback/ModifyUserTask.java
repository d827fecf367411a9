/*
 * Runs once network availability is known and updates a user account with a PUT to user/{id}. The
 * body is the user's base JSON plus the connector's domain token, and the request is authorised
 * with the user's own session. UserFetchCallback gets the response and ErrorStatusForwarder2 gets
 * errors. Setup exceptions, including JSON errors, are reported as ResultFailed, and having no
 * network gives ResultNoConnection.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import app.model.UserAccount;

import java.net.URL;

import org.json.JSONObject;

public final class ModifyUserTask implements BooleanCallback {
    public final CloudConnector connector;
    public final UserAccount user;
    public final ResultCallback callback;

    public ModifyUserTask(CloudConnector connector, UserAccount user, ResultCallback callback) {
        this.connector = connector;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        if (networkAvailable) {
            try {
                HttpRequest request = new HttpRequest(new URL(this.connector.baseUrl, "user/" + this.user.id), this.connector);
                request.method = "PUT";
                // The session of the user being changed is used, not the domain's current user, so
                // the passed user must carry its own session.
                request.userId = this.user.session;
                JSONObject body = this.user.toBaseJson();
                // The token is added after toBaseJson, so a token key already in the base JSON
                // would be overwritten.
                body.put("token", this.connector.domain.token);
                request.setJsonBody(body);
                request.responseCallback = new UserFetchCallback(this.connector, this.user, this.callback);
                request.errorCallback = new ErrorStatusForwarder2(this.callback);
                request.start2();
            } catch (Exception e) {
                LogMessages.logException("modifyUser got:", e, e);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        } else if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultNoConnection, null);
        }
    }
}

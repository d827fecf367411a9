/*
 * Deletes a user account once a connection check answers. A positive answer sends an authenticated
 * DELETE to user/<id> carrying the password and the domain token. Only a 204 reply counts as
 * ResultOk, and errors go through ErrorCodeCallback. A negative answer gives ResultNoConnection,
 * and an exception while building or starting the request is logged and gives ResultFailed.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;
import app.model.UserAccount;

import java.net.URL;

import org.json.JSONObject;

public final class RemoveUserRequest implements BooleanCallback {
    public final CloudConnector connector;
    public final UserAccount user;
    public final String password;
    public final ResultCallback callback;

    public RemoveUserRequest(CloudConnector connector, UserAccount user, String password, ResultCallback callback) {
        this.connector = connector;
        this.user = user;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean positive) {
        CloudConnector connector = this.connector;
        UserAccount user = this.user;
        String password = this.password;
        ResultCallback callback = this.callback;
        ResultCode code;
        if (positive) {
            try {
                URL url = new URL(connector.baseUrl, "user/" + user.id);
                HttpRequest request = new HttpRequest(url, connector);
                // The session comes from the account being removed, not from the domain's current
                // user.
                request.session = user.session;
                request.method = "DELETE";
                JSONObject body = new JSONObject();
                body.put("password", password);
                body.put("token", connector.domain.token);
                request.setJsonBody(body);
                // NoContentStatusCallback means the server must answer 204 for success; other
                // success statuses report ResultFailed.
                request.responseCallback = new NoContentStatusCallback(callback);
                request.errorCallback = new ErrorCodeCallback(callback);
                request.start2();
                return;
            } catch (Exception e) {
                LogMessages.logException("removeUser got:", e, e);
                if (callback == null) {
                    return;
                }
                code = ResultCode.ResultFailed;
            }
        } else {
            if (callback == null) {
                return;
            }
            code = ResultCode.ResultNoConnection;
        }
        callback.onResult(code, null);
    }
}

/*
 * Performs a password login once a connection check answers. A positive answer posts password,
 * email and the domain token to user/login. DomainFetchHandler takes the reply along with the
 * password, and LoginFailureForwarder turns any error into ResultFailed. A negative answer gives
 * ResultNoConnection, and an exception raised before the request starts is logged and gives
 * ResultFailed.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import java.net.URL;

import org.json.JSONObject;

public final class LoginUserRequest implements BooleanCallback {
    public final CloudConnector connector;
    public final String password;
    public final String email;
    public final ResultCallback callback;

    /**
     * The constructor takes password before email, the reverse of EmailLoginRequest, so callers
     * must pass them in this order.
     */
    public LoginUserRequest(CloudConnector connector, String password, String email, ResultCallback callback) {
        this.connector = connector;
        this.password = password;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        CloudConnector connector = this.connector;
        String password = this.password;
        String email = this.email;
        ResultCallback callback = this.callback;
        ResultCode code;
        if (confirmed) {
            try {
                URL url = new URL(connector.baseUrl, "user/login");
                HttpRequest request = new HttpRequest(url, connector);
                request.method = "POST";
                JSONObject body = new JSONObject();
                body.put("password", password);
                body.put("email", email);
                body.put("token", connector.domain.token);
                request.setJsonBody(body);
                request.responseCallback = new DomainFetchHandler(connector, password, callback);
                request.errorCallback = new LoginFailureForwarder(callback);
                request.start2();
                // Returning skips the final onResult, which serves only the failure and
                // no-connection paths.
                return;
            } catch (Exception e) {
                LogMessages.logException("loginUser got:", e, e);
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

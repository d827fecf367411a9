/*
 * Once the caller confirms, sends a POST to the "user" path under connector.baseUrl with the
 * account as its JSON body. Replies go to UserFetchCallback and ErrorCodeCallback. This task
 * answers callback directly only when the confirmation is declined or building the request throws.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.UserAccount;

import app.log.format.LogMessages;

import java.net.URL;

public final class CreateUserTask implements BooleanCallback {

    public final CloudConnector connector;
    public final UserAccount user;
    public final ResultCallback callback;

    public CreateUserTask(CloudConnector connector, UserAccount user, ResultCallback callback) {
        this.connector = connector;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public final void onConfirm(boolean confirmed) {
        ResultCode result;
        if (confirmed) {
            try {
                // URL(URL, String) resolves the path relative to baseUrl. A baseUrl ending in a
                // slash gets "user" appended, while one without a trailing slash has its last
                // segment replaced.
                URL url = new URL(connector.baseUrl, "user");
                HttpRequest request = new HttpRequest(url, connector);
                request.method = "POST";
                request.setJsonBody(user.toJson());
                request.responseCallback = new UserFetchCallback(connector, user, callback);
                request.errorCallback = new ErrorCodeCallback(callback);
                request.start2();
                // Returning here keeps callback from getting an immediate result; the outcome
                // arrives later from the request's callbacks.
                return;
            } catch (Exception e) {
                LogMessages.logException("createUser got:", e, e);
                if (callback == null) {
                    return;
                }
                result = ResultCode.ResultFailed;
            }
        } else {
            if (callback == null) {
                return;
            }
            // A declined confirmation, such as one from DialogCancelListener, reports
            // ResultNoConnection with a null payload.
            result = ResultCode.ResultNoConnection;
        }
        callback.onResult(result, null);
    }
}

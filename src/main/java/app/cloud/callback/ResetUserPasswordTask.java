/*
 * Runs once network availability is known and asks the cloud to start a password reset by POSTing
 * the email in a JSON body to user/reset. ResultOkHandler gets the response and FailureCallback
 * gets errors, both sharing the caller's callback. Setup exceptions give ResultFailed and having
 * no network gives ResultNoConnection.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;

import java.net.URL;

import org.json.JSONObject;

public final class ResetUserPasswordTask implements BooleanCallback {
    public final CloudConnector connector;
    public final String email;
    public final ResultCallback callback;

    public ResetUserPasswordTask(CloudConnector connector, String email, ResultCallback resultCallback) {
        this.connector = connector;
        this.email = email;
        this.callback = resultCallback;
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        if (networkAvailable) {
            try {
                HttpRequest request = new HttpRequest(new URL(this.connector.baseUrl, "user/reset"), this.connector);
                // No session or userId is set, so this request goes out without user credentials.
                request.method = "POST";
                JSONObject data = new JSONObject();
                // The email is sent as given, and a null email is passed straight to
                // JSONObject.put.
                data.put("email", this.email);
                request.setJsonBody(data);
                // The result callback is the only state these handlers get, so they can report
                // status but cannot update local data.
                request.responseCallback = new ResultOkHandler(this.callback);
                request.errorCallback = new FailureCallback(this.callback);
                request.start2();
            } catch (Exception e) {
                LogMessages.logException("resetUserPassword got:", e, e);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        } else if (this.callback != null) {
            this.callback.onResult(ResultCode.ResultNoConnection, null);
        }
    }
}

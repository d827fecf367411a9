/*
 * Sends a configurable request once network availability is known. The caller supplies the path,
 * method, optional JSON body, optional session and the response type it expects.
 * CheckedDataCallback validates the response against that type and LoggingFailureCallback handles
 * errors, both using the same log tag and callback. Exceptions during setup are logged with the
 * tag and reported as ResultFailed. When the network is unavailable the task logs that and reports
 * ResultNoConnection.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.util.CasaLog;

import java.net.URL;

import org.json.JSONObject;

public final class GenericRequestTask implements BooleanCallback {
    public final CloudConnector connector;
    /**
     * The path is resolved relative to the connector's baseUrl.
     */
    public final String path;
    public final String userId;
    public final boolean authenticated;
    public final String method;
    public final JSONObject body;
    /**
     * The type is passed on to CheckedDataCallback, where null means a 204 response with no body
     * is expected.
     */
    public final CloudConnector.ResponseType type;
    /**
     * The tag is prepended directly to each log message, so any separator has to be part of it.
     */
    public final String tag;
    public final ResultCallback callback;

    public GenericRequestTask(CloudConnector connector, String path, String userId, boolean authenticated, String method, JSONObject body, CloudConnector.ResponseType type, String tag, ResultCallback resultCallback) {
        this.connector = connector;
        this.path = path;
        this.userId = userId;
        this.authenticated = authenticated;
        this.method = method;
        this.body = body;
        this.type = type;
        this.tag = tag;
        this.callback = resultCallback;
    }

    @Override
    public void onConfirm(boolean networkAvailable) {
        if (networkAvailable) {
            try {
                HttpRequest request = new HttpRequest(new URL(this.connector.baseUrl, this.path), this.connector);
                request.setSession(this.userId);
                // This runs after setSession, so for unauthenticated calls the userId field ends
                // up null whatever setSession stored.
                if (!this.authenticated) {
                    request.userId = null;
                }
                request.method = this.method;
                // Every request carries a JSON body, and a null body is sent as an empty JSON
                // body.
                if (this.body != null) {
                    request.setJsonBody(this.body);
                } else {
                    request.setEmptyJsonBody();
                }
                request.responseCallback = new CheckedDataCallback(this.type, this.tag, this.callback);
                request.errorCallback = new LoggingFailureCallback(this.tag, this.callback);
                request.start2();
            } catch (Exception e) {
                // CasaLog.error receives both the message and the exception, unlike the
                // no-internet path, which only logs info.
                CasaLog.error(this.tag + "got exception " + e, e);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultFailed, null);
                }
            }
        } else {
            CasaLog.info(this.tag + "no internet");
            if (this.callback != null) {
                this.callback.onResult(ResultCode.ResultNoConnection, null);
            }
        }
    }
}

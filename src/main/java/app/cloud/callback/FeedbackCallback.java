/*
 * Sends a feedback JSON object to the cloud once connectivity has been confirmed. It builds a POST
 * to "feedback", resolved against baseUrl, and starts it. NoContentCallback turns success into the
 * caller's result and FailedResultCallback turns errors into it. Without a connection it reports
 * ResultNoConnection at once. If building or starting the request throws, it logs the exception
 * and reports ResultFailed.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import java.net.URL;

import org.json.JSONObject;

import app.log.format.LogMessages;

public final class FeedbackCallback implements BooleanCallback {
    public final CloudConnector cloudConnector;
    public final JSONObject feedback;
    public final ResultCallback callback;

    @Override
    public final void onConfirm(boolean connected) {
        CloudConnector cloudConnector = this.cloudConnector;
        JSONObject feedback = this.feedback;
        ResultCallback resultCallback = this.callback;
        if (connected) {
            try {
                // The relative name is resolved by java.net.URL rules, so a baseUrl whose path
                // lacks a trailing slash has its last segment replaced.
                URL url = new URL(cloudConnector.baseUrl, "feedback");
                HttpRequest request = new HttpRequest(url, cloudConnector);
                request.method = "POST";
                request.setJsonBody(feedback);
                request.responseCallback = new NoContentCallback(resultCallback);
                request.errorCallback = new FailedResultCallback(resultCallback);
                // Returning here means the caller's result arrives later, through the request's
                // callbacks, not from this method.
                request.start2();
                return;
            } catch (Exception e) {
                LogMessages.logException("sendFeedback failed ", e, e);
                if (resultCallback == null) {
                    return;
                }
                resultCallback.onResult(ResultCode.ResultFailed, null);
                return;
            }
        }
        if (resultCallback != null) {
            resultCallback.onResult(ResultCode.ResultNoConnection, null);
        }
    }

    public FeedbackCallback(CloudConnector cloudConnector, JSONObject feedback, ResultCallback resultCallback) {
        this.cloudConnector = cloudConnector;
        this.feedback = feedback;
        this.callback = resultCallback;
    }
}

/*
 * Generic error handler that logs the failing operation's name with the status and message. It
 * then reports the mapped result code, with the raw message as payload.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.util.CasaLog;

public final class LoggingFailureCallback implements ErrorCallback {
    public final String operation;
    public final ResultCallback callback;

    public LoggingFailureCallback(String operation, ResultCallback callback) {
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    public final void onError(int s, String m) {
        String operation = this.operation;
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        StringBuilder sb = new StringBuilder();
        // No separator is added, so the operation name needs its own trailing space: "sync " gives
        // "sync failed, status=500 error=...".
        sb.append(operation);
        sb.append("failed, status=");
        sb.append(s);
        sb.append(" error=");
        sb.append(m);
        CasaLog.info(sb.toString());
        if (callback != null) {
            callback.onResult(CloudConnector.resultCodeFor(s), m);
        }
    }
}

/*
 * Error handler for an image upload. It logs the photo, status and message, then reports the
 * mapped result code with the server message as payload.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.log.format.LogMessages;
import app.model.PlacePhoto;

public final class UploadImageFailureCallback implements ErrorCallback {
    public final PlacePhoto image;
    public final ResultCallback callback;

    public UploadImageFailureCallback(PlacePhoto image, ResultCallback callback) {
        this.image = image;
        this.callback = callback;
    }

    @Override
    public final void onError(int s, String m) {
        PlacePhoto image = this.image;
        ResultCallback callback = this.callback;
        int timeout = CloudConnector.DEFAULT_TIMEOUT;
        StringBuilder sb = new StringBuilder();
        sb.append("failed upload image ");
        sb.append(image);
        sb.append(" status=");
        sb.append(s);
        sb.append(" error=");
        LogMessages.logBuilder(sb, m);
        if (callback != null) {
            // Passing m as payload lets the caller see the server's error text alongside the code
            // from resultCodeFor.
            callback.onResult(CloudConnector.resultCodeFor(s), m);
        }
    }
}

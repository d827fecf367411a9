/*
 * When an image upload succeeds, it logs the photo, stores the reply string on it through
 * setDemoName, and returns the photo with ResultOk.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.PlacePhoto;

import app.util.CasaLog;

public final class ImageUploadHandler implements ResponseCallback {
    public final PlacePhoto image;
    public final ResultCallback callback;

    @Override
    public final void onResponse(int status, Object response) {
        int state = CloudConnector.DEFAULT_TIMEOUT;
        PlacePhoto placePhoto = this.image;
        CasaLog.info("uploaded image " + placePhoto);
        // The reply is cast to String; any other non-null type throws ClassCastException before
        // the callback runs.
        placePhoto.setDemoName((String) response);
        ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onResult(ResultCode.ResultOk, placePhoto);
        }
    }

    public ImageUploadHandler(PlacePhoto placePhoto, ResultCallback callback) {
        this.image = placePhoto;
        this.callback = callback;
    }
}

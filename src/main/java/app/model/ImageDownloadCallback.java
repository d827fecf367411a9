/*
 * Relays the result of downloading one place photo to the owning Network. Not-found, unauthorized
 * and forbidden results are logged with the photo id and then passed on as ResultOk, so
 * onImageDownloaded receives those failures as success. Every other code reaches it unchanged.
 */
package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.log.format.LogMessages;
import app.util.CasaLog;

public final class ImageDownloadCallback implements ResultCallback {
    public final Network installation;
    public final PlacePhoto photo;

    @Override
    public final void onResult(ResultCode res, Object data) {
        Network controller = this.installation;
        PlacePhoto request = this.photo;
        if (res == ResultCode.ResultNotFound || res == ResultCode.ResultUnauthorized || res == ResultCode.ResultForbidden) {
            CasaLog.info(LogMessages.newBuilder("downloadImage ").append(request.photoId).append(" failed with ").append(res).toString());
            res = ResultCode.ResultOk;
        }
        controller.onImageDownloaded(res);
    }

    public ImageDownloadCallback(Network controller, PlacePhoto request) {
        this.installation = controller;
        this.photo = request;
    }
}

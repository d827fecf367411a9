package app.model;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.log.format.LogMessages;
import app.util.CasaLog;

public final class ImageDownloadCallback implements ResultCallback {
    public final Installation installation;
    public final PlacePhoto photo;

    @Override
    public final void onResult(ResultCode res, Object data) {
        Installation controller = this.installation;
        PlacePhoto request = this.photo;
        // Not found, unauthorized and forbidden are logged and then reported as ResultOk, so the
        // caller sees success. Other results pass through unchanged.
        if (res == ResultCode.ResultNotFound || res == ResultCode.ResultUnauthorized || res == ResultCode.ResultForbidden) {
            CasaLog.info(LogMessages.format("downloadImage ").append(request.id).append(" failed with ").append(res).toString());
            res = ResultCode.ResultOk;
        }
        controller.onImageDownloaded(res);
    }

    public ImageDownloadCallback(Installation controller, PlacePhoto request) {
        this.installation = controller;
        this.photo = request;
    }
}

package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.SensorState;

/**
 * On ResultOk, stores the fetched bytes as image data and returns the SensorState. Any other
 * code is passed on unchanged with a null result.
 */
public final class ImageBytesHandler implements ResultCallback {
    public final SensorState image;
    public final ResultCallback callback;

    @Override
    public final void onResult(ResultCode resultCode, Object result) {
        int state = CloudConnector.DEFAULT_TIMEOUT;
        SensorState controlStrings = this.image;
        ResultCallback resultCallback = this.callback;
        ResultCode ok = ResultCode.ResultOk;
        if (resultCode == ok) {
            controlStrings.loadImage((byte[]) result, true);
            if (resultCallback != null) {
                resultCallback.onResult(ok, controlStrings);
                return;
            }
            return;
        }
        if (resultCallback != null) {
            resultCallback.onResult(resultCode, null);
        }
    }

    public ImageBytesHandler(SensorState controlStrings, ResultCallback resultCallback) {
        this.image = controlStrings;
        this.callback = resultCallback;
    }
}

package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.ControlStrings;

/**
 * On ResultOk, stores the fetched bytes as image data and returns the ControlStrings. Any other
 * code is passed on unchanged with a null result.
 */
public final class ImageBytesHandler implements ResultCallback {
    public final ControlStrings image;
    public final ResultCallback callback;

    @Override
    public final void onResult(ResultCode resultCode, Object result) {
        int state = CloudConnector.initState;
        ControlStrings controlStrings = this.image;
        ResultCallback resultCallback = this.callback;
        ResultCode ok = ResultCode.ResultOk;
        if (resultCode == ok) {
            controlStrings.setImageData((byte[]) result, true);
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

    public ImageBytesHandler(ControlStrings controlStrings, ResultCallback resultCallback) {
        this.image = controlStrings;
        this.callback = resultCallback;
    }
}

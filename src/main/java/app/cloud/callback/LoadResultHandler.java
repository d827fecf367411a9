/*
 * Handles the result of loading a SensorState's JSON. On ResultOk it refreshes the state and runs
 * onLoaded. It drops the cached images when the timestamp changed or is zero. If an image is still
 * cached, it returns the state at once; otherwise it hands the same callback to
 * cloudConnector.fetchImage. On other codes it passes the code on with a null result.
 */
package app.cloud.callback;

import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.SensorState;

import app.util.CasaLog;

import org.json.JSONObject;

public final class LoadResultHandler implements ResultCallback {
    public final CloudConnector cloudConnector;
    public final SensorState image;
    public final ResultCallback callback;

    @Override
    public final void onResult(ResultCode resultCode, Object result) {
        CloudConnector cloudConnector = this.cloudConnector;
        SensorState controlStrings = this.image;
        ResultCallback resultCallback = this.callback;
        ResultCode ok = ResultCode.ResultOk;
        if (resultCode == ok) {
            // The timestamp is read before fromJson so that a change made by the new JSON can be
            // detected.
            long oldTimestamp = controlStrings.timestamp;
            controlStrings.fromJson((JSONObject) result);
            controlStrings.onLoaded();
            long newTimestamp = controlStrings.timestamp;
            // Old 100 and new 100 keep the images; old 100 and new 200 clear them; a new timestamp
            // of 0 always clears them.
            if (newTimestamp == 0L || oldTimestamp != newTimestamp) {
                // Cached images are stale once the timestamp changes
                controlStrings.smallImage = null;
                controlStrings.largeImage = null;
                // The image file is deleted only when caching is disabled, and a failed delete is
                // only logged.
                if (!controlStrings.casa.domain.appInfo.cacheEnabled && !controlStrings.imageFile().delete()) {
                    CasaLog.info(controlStrings + " invalidateImages: failed to delete " + controlStrings.imageFile());
                }
            }
            // After a clear, both images are null, so this check then always leads to fetchImage.
            if (controlStrings.smallImage != null || controlStrings.largeImage != null) {
                if (resultCallback != null) {
                    resultCallback.onResult(ok, controlStrings);
                }
                return;
            }
            // The caller's callback goes to fetchImage, so the final result comes from that call.
            cloudConnector.fetchImage(controlStrings, resultCallback);
            return;
        }
        // ResultNotFound leaves nextFetch as it was; every other failure code sets it to 0.
        if (resultCode != ResultCode.ResultNotFound) {
            controlStrings.nextFetch = 0L;
        }
        if (resultCallback != null) {
            resultCallback.onResult(resultCode, null);
        }
    }

    public LoadResultHandler(CloudConnector cloudConnector, SensorState controlStrings, ResultCallback resultCallback) {
        this.cloudConnector = cloudConnector;
        this.image = controlStrings;
        this.callback = resultCallback;
    }
}

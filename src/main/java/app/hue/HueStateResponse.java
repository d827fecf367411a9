/*
 * Response handler for a light-state PUT: any status other than 200 is logged with the bridge and
 * the response data, and success produces no output.
 */
package app.hue;

import app.cloud.callback.ResponseCallback;
import app.util.CasaLog;

import java.util.Objects;

public final class HueStateResponse implements ResponseCallback {

    public final HueBridge device;

    public HueStateResponse(HueBridge device) {
        this.device = device;
    }

    @Override
    public final void onResponse(int httpStatus, Object data) {
        HueBridge device = this.device;
        Objects.requireNonNull(device);
        if (httpStatus != 200) {
            CasaLog.info(device + " sendState status=" + httpStatus + " data=" + data);
        }
    }

} // class

/*
 * Applies a color message to the unit or group the message resolves to. x/y coordinates go to
 * setOffset; hue plus saturation become a full-brightness HSV color; otherwise the integer "color"
 * field is used, 0 when absent.
 */
package app.gateway.wire;

import android.graphics.Color;

import app.model.ValueControl;
import app.util.Utils;

import org.json.JSONObject;

public final class ColorHandler implements BackendGateway.Handler2 {
    public final BackendGateway wire;

    @Override
    public final void handle(Message2 message) {
        int color;
        BackendGateway backendGateway = this.wire;
        JSONObject payload = message.payload;
        if (payload != null) {
            ValueControl resolveGroup = message.resolveGroup(backendGateway.network);
            if (payload.has("x") && payload.has("y")) {
                resolveGroup.setOffset((float) payload.optDouble("x"), (float) payload.optDouble("y"));
                return;
            }
            if (!payload.has("hue") || !payload.has("sat")) {
                color = payload.optInt("color", 0);
            } else {
                // hue arrives as a fraction of the circle: 0.5 gives 180 degrees, and 1.0 gives
                // 360, which the cap below lowers to 359.7647.
                float hue = Utils.clamp01((float) payload.optDouble("hue")) * 360.0f;
                color = Color.HSVToColor(new float[]{Math.min(hue, 359.7647f), Math.max(0.0f, Utils.clamp01((float) payload.optDouble("sat"))), 1.0f});
            }
            resolveGroup.setMode(color);
        }
    }

    public ColorHandler(BackendGateway gw) {
        this.wire = gw;
    }
}

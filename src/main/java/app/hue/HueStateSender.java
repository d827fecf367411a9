package app.hue;

import app.cloud.callback.HttpRequest;
import app.model.Network;
import app.util.CasaLog;

import java.net.URL;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Sends a device's pending state to its bridge with one PUT.
 */
public final class HueStateSender implements Runnable {

    public final HueDevice device;

    public HueStateSender(HueDevice device) {
        this.device = device;
    }

    @Override
    public final void run() {
        HueDevice device = this.device;
        Objects.requireNonNull(device);
        // Stamped even when nothing is sent. HueDevice.applyState measures its 7000 ms wait from
        // this.
        device.lastSentTime = System.currentTimeMillis();
        HueState state = device.pendingState;
        if (state != null) {
            HueBridge bridge = device.bridge;
            JSONObject stateObject = state.toJson();
            Network gateway = bridge.network;
            // Without a bound network and API user, the pending state is dropped unsent.
            if (gateway != null && gateway.apiUser != null) {
                try {
                    // Path is baseUrl + "api/{apiUser}/lights/{id}/state".
                    String urlString = bridge.baseUrl + "api/" + bridge.network.apiUser + "/lights/" + device.id + "/state";
                    HttpRequest request = new HttpRequest(new URL(urlString), null);
                    request.noConnector = true;
                    request.method = "PUT";
                    request.setJsonBody(stateObject);
                    request.responseCallback = new HueStateResponse(bridge);
                    request.errorCallback = NoOpCallback.INSTANCE;
                    request.start2();
                    // Kept until the bridge reports it back (or 7 s pass), so a poll in between
                    // does not revert the unit.
                    return;
                } catch (Exception e) {
                    CasaLog.error(bridge + "sendState " + e, e);
                }
            }
        }
        // Cleared when the state was skipped or failed.
        device.pendingState = null;
    }

} // class

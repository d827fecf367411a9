package app.hue;

import app.core.DeviceListenerAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hue transport of a network (Gateway slot 1): commands change the units as in the base
 * class, and the coalesced unit states go to the bridge's lights.
 */
public class HueGateway extends DeviceListenerAdapter {

    public final HueBridge bridge;

    public HueGateway(HueBridge bridge) {
        super(bridge.network);
        this.bridge = bridge;
    }

    /**
     * Each update of a unit with a light becomes that light's pending state, sent at once.
     */
    @Override
    public void applyUpdates(List<PendingUpdate> updates) {
        for (PendingUpdate update : updates) {
            HueDevice device = bridge.findDevice(update.unit);
            if (device != null && device.fixture != null && update.state != null) {
                device.pendingState = device.state.withUnitState(device.fixture, update.state);
                new HueStateSender(device).run();
            }
        }
    }

    public JSONObject buildDiagnostics() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("mac", bridge.macAddress);
        result.put("url", bridge.baseUrl);
        JSONArray lights = new JSONArray();
        synchronized (bridge.devices) {
            for (HueDevice device : bridge.devices) {
                lights.put(device.diagnostics());
            }
        }
        result.put("lights", lights);
        return result;
    }
}

/*
 * Represents one light on a Hue bridge and keeps its last known state in step with the app's unit.
 * applyState parses one light's JSON from the bridge and resolves a fixture type once. It then
 * builds a fresh HueState and forwards it to the unit only when the state has changed. While a
 * sent state is pending, with lastSentTime stamped by HueStateSender, polled states are held back
 * until the bridge echoes the pending state or 7 seconds pass. diagnostics renders the same fields
 * for logging.
 */
package app.hue;

import veldenia.ambi.model.Domain;

import app.core.AbstractDevice;
import app.model.Network;
import app.log.format.LogMessages;
import app.util.CasaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueDevice extends AbstractDevice {

    public final HueBridge bridge;
    public final int id;
    public String deviceName;
    public String deviceType;
    public String modelId;
    public HueState pendingState;
    public HueState state;
    public long lastSentTime;

    public HueDevice(HueBridge bridge, int deviceID) {
        super(null);
        this.bridge = bridge;
        this.id = deviceID;
        // Starting with an empty state means the comparison in applyState and toString never meet
        // a null state.
        this.state = new HueState();
    }


    // --- (Public) methods

    @Override
    public Network getGateway() {
        return this.bridge.network;
    }

    @Override
    public String name() {
        return this.deviceName;
    }

    @Override
    public boolean isMeshDevice() {
        return false;
    }


    // --- (Public) Object overrides

    @Override
    public String toString() {
        StringBuilder builder = LogMessages.newBuilder("HueDevice<name=");
        builder.append(this.deviceName);
        builder.append(", id=");
        builder.append(this.id);
        builder.append(", state=");
        builder.append(this.state);
        builder.append('>');
        return builder.toString();
    }


    // --- (Public) state handling

    public JSONObject diagnostics() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", this.id);
            // A missing model or type is written as "nil", so both keys are always present in the
            // diagnostics object.
            String modelId = this.modelId;
            if (modelId == null) {
                modelId = "nil";
            }
            object.put("model", modelId);
            String type = this.deviceType;
            if (type == null) {
                type = "nil";
            }
            object.put("type", type);
            object.put("reachable", this.state.reachable);
            object.put("state", this.state.toJson());
        } catch (JSONException e) {
            CasaLog.error(this + " buildDiagnostics " + e, e);
        }
        return object;
    }

    public void applyState(JSONObject object) {
        // With a null default, these fields become null whenever the bridge omits them, including
        // on later polls.
        this.deviceName = object.optString("name", null);
        this.modelId = object.optString("modelid", null);
        this.deviceType = object.optString("type", null);

        // The fixture is resolved only while it is unset, so later changes to model id or type do
        // not re-resolve it. The lookup tries the model id, then the type, then falls back to
        // fixture 1.
        if (this.fixture == null) {
            Domain domain = this.bridge.connector.domain;
            this.fixture = domain.findFixtureType(this.modelId);
            if (this.fixture == null) {
                this.fixture = domain.findFixtureType(this.deviceType);
            }
            if (this.fixture == null) {
                this.fixture = domain.getFixture(1);
            }
        }

        HueState newState = new HueState();
        JSONObject stateObject = object.optJSONObject("state");
        if (stateObject != null) {
            newState.on = stateObject.optBoolean("on", false);
            newState.reachable = stateObject.optBoolean("reachable", false);
            newState.brightness = stateObject.optInt("bri", 0);
            newState.colorTemperature = stateObject.optInt("ct", 0);
            newState.colorMode = HueState.parseColorMode(stateObject.optString("colormode", null));
            // second color mode carries hue/saturation, third carries xy coordinates
            int ordinal = newState.colorMode.ordinal();
            if (ordinal == 1) {
                newState.hue = stateObject.optInt("hue", 0);
                newState.saturation = stateObject.optInt("sat", 0);
            } else if (ordinal == 2) {
                JSONArray xyArray = stateObject.optJSONArray("xy");
                // Only an array of exactly two values is read. Any other shape, or a missing
                // array, gives x = y = 0.
                if (xyArray != null && xyArray.length() == 2) {
                    newState.x = (float) xyArray.optDouble(0, 0.0);
                    newState.y = (float) xyArray.optDouble(1, 0.0);
                } else {
                    newState.x = 0.0f;
                    newState.y = 0.0f;
                }
            }
        } else {
            // Without a state object every field is reset explicitly, and the color mode is
            // whatever parseColorMode returns for null.
            newState.on = false;
            newState.reachable = false;
            newState.brightness = 0;
            newState.colorTemperature = 0;
            newState.colorMode = HueState.parseColorMode(null);
            newState.hue = 0;
            newState.saturation= 0;
            newState.x = 0.0f;
            newState.y = 0.0f;
        }

        // With no linked unit, the parsed state is discarded and the stored state stays as it was.
        if (this.unit != null) {
            if (this.pendingState == null) {
                // Only a changed state is stored and forwarded, so identical repeated polls do not
                // trigger unit updates.
                if (!newState.equals(this.state)) {
                    this.state = newState;
                    this.unit.updateState(this.state.toUnitState(this.fixture), this.unit.sceneId, this.state.reachable, true, 0, 0);
                }
            } else if (newState.equals(this.pendingState) || System.currentTimeMillis() - this.lastSentTime > 7000) {
                this.pendingState = null;
            }
        }
    }

} // class

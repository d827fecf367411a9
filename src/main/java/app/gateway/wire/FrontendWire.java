/*
 * Client side of a remote network link: it turns local device commands into named JSON messages on
 * a frontend wire opened from a CloudStream, and applies the messages that come back. onResume
 * opens the wire, becomes its listener and gives every unit a UnitWire device; onPause detaches
 * those devices, closes the wire and clears peerOnline; onStart just runs onPause. Each command
 * method checks wire before building its payload and sends through send, which checks again.
 * Incoming unitChanged, peerChanged, networkUpdated and parameterChanged messages update unit
 * state, the online flag, the network revision or parameter values; other methods are ignored.
 */
package app.gateway.wire;

import android.graphics.Color;

import veldenia.ambi.gateway.remote.CloudStream;

import app.core.DeviceListenerAdapter;
import app.model.BitState;
import app.model.Cell;
import app.model.FixtureOwner;
import app.model.Network;
import app.model.Parameter;
import app.model.Scene2;
import app.model.SensorControl;
import app.model.Unit;
import app.log.format.LogMessages;
import app.util.CasaLog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrontendWire extends DeviceListenerAdapter implements WireListener {
    /**
     * Set by peerChanged messages and cleared on pause. isOnline requires it.
     */
    public boolean peerOnline;
    /**
     * Stream from which onResume opens the wire; when it is null no wire is opened.
     */
    public final CloudStream stream;
    /**
     * Non-null only between onResume and onPause; every outgoing method sends nothing while it is
     * null.
     */
    public Wire wire;

    @Override
    public void resumeAutomation(Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                // A null cell is sent as group 0.
                payload.put("group", cell != null ? cell.id : 0);
            } catch (JSONException e) {
                CasaLog.error(this + " resumeAutomation: " + e, e);
            }
            send("resumeAutomation", payload);
        }
    }

    @Override
    public void recordUpdate(Unit unit, BitState bitState, Scene2 scene2) {
        JSONObject payload;
        if (this.wire != null && unit != null && bitState != null) {
            JSONObject statePayload = new JSONObject();
            try {
                statePayload.put("unit", unit.id);
                // state is the BitState's hex form and scene falls back to 0 when none is given;
                // on a JSON failure the message is dropped rather than sent partly filled.
                statePayload.put("state", bitState.toHex());
                statePayload.put("scene", scene2 != null ? scene2.sceneId : 0);
                payload = statePayload;
            } catch (JSONException e) {
                CasaLog.error(this + " stateRecordToPayload: " + e, e);
                payload = null;
            }
            if (payload != null) {
                send("updateUnit", payload);
            }
        }
    }

    /**
     * Builds the same fields as recordUpdate. Returns null for an incomplete update or a JSON
     * error, so batch callers can skip that entry.
     */
    public final JSONObject buildStatePayload(DeviceListenerAdapter.PendingUpdate pendingUpdate) {
        Unit unit;
        if (pendingUpdate == null || (unit = pendingUpdate.unit) == null || pendingUpdate.state == null) {
            return null;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("unit", unit.id);
            payload.put("state", pendingUpdate.state.toHex());
            Scene2 scene2 = pendingUpdate.stateDetail;
            payload.put("scene", scene2 != null ? scene2.sceneId : 0);
            return payload;
        } catch (JSONException e) {
            CasaLog.error(this + " stateRecordToPayload: " + e, e);
            return null;
        }
    }

    @Override
    public void restoreLastLevel(Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                // lastLevel 1 marks this as a restore rather than a plain level change; level 1.0
                // is sent alongside it.
                payload.put("level", 1.0);
                payload.put("group", cell != null ? cell.id : 0);
                payload.put("lastLevel", 1);
            } catch (JSONException e) {
                CasaLog.error(this + " restoreLastLevel: " + e, e);
            }
            send("updateLevel", payload);
        }
    }

    @Override
    public void restoreLastState(Unit unit) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("level", 1.0);
                // unit must not be null here; unlike restoreLastLevel there is no fallback for a
                // missing target.
                payload.put("unit", unit.id);
                payload.put("lastLevel", 1);
            } catch (JSONException e) {
                CasaLog.error(this + " restoreLastState: " + e, e);
            }
            send("updateLevel", payload);
        }
    }

    @Override
    public void setVertical(float f, Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("level", (double) f);
                // With no cell the group key is left out rather than set to 0.
                if (cell != null) {
                    payload.put("group", cell.id);
                }
            } catch (JSONException e) {
                CasaLog.error(this + " setVertical: " + e, e);
            }
            send("updateVertical", payload);
        }
    }

    @Override
    public void setTemperature(int i, Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("temp", i);
                if (cell != null) {
                    payload.put("group", cell.id);
                }
            } catch (JSONException e) {
                CasaLog.error(this + " setTemperature: " + e, e);
            }
            send("updateTemp", payload);
        }
    }

    @Override
    public void onMessage(Message2 message, Wire wire2) {
        if (message != null) {
            // The method name is read from the payload; a missing method is ignored like any
            // unknown one.
            String optString = message.payload.optString("method", null);
            if ("unitChanged".equals(optString)) {
                Unit unit = message.getUnit(this.gateway);
                if (unit != null) {
                    // Missing fields take the opt defaults: scene, priority and condition 0,
                    // online false, on true.
                    unit.updateState(BitState.fromHex(message.payload.optString("state", null)), message.payload.optInt("scene"), message.payload.optBoolean("online"), message.payload.optBoolean("on", true), message.payload.optInt("priority"), message.payload.optInt("condition"));
                    FixtureOwner owner = unit.getFixtureOwner();
                    if (owner != null) {
                        JSONObject details = message.payload.optJSONObject("details");
                        if (details != null) {
                            // If the owner was not loaded before, loaded is forced back to false
                            // after fromJson, so these pushed details do not leave it marked
                            // loaded.
                            boolean notLoaded = !owner.loaded;
                            owner.details.fromJson(details);
                            if (notLoaded) {
                                owner.loaded = false;
                            }
                            owner.refresh(false, false);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            } else if ("peerChanged".equals(optString)) {
                // peerOnline follows the far side's online flag; a missing flag counts as offline.
                this.peerOnline = message.payload.optBoolean("online", false);
                return;
            } else if ("networkUpdated".equals(optString)) {
                // A network update starts only for a newer revision, and only when one is not
                // already running.
                if (message.payload.optInt("revision") > this.gateway.revision && !this.gateway.isUpdating()) {
                    this.gateway.update(null);
                    return;
                }
                return;
            } else if ("parameterChanged".equals(optString)) {
                Unit unit2 = message.getUnit(this.gateway);
                if (unit2 != null) {
                    int optInt = message.payload.optInt("tag");
                    // The value is passed on as a string; tags the fixture has no parameter for
                    // are ignored.
                    String value = message.payload.optString("value");
                    Parameter parameter = unit2.fixture.getParameter(optInt);
                    if (parameter != null) {
                        unit2.setParameterValue(value, parameter);
                    }
                    return;
                }
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public void setWhite(float f, Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("level", (double) f);
                if (cell != null) {
                    payload.put("group", cell.id);
                }
            } catch (JSONException e) {
                CasaLog.error(this + " setWhite: " + e, e);
            }
            send("updateWhite", payload);
        }
    }

    @Override
    public void setWhiteColorBalance(float f, Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("level", (double) f);
                // Unlike most of the group setters, a null cell is sent here as group 0 instead of
                // leaving the key out.
                payload.put("group", cell != null ? cell.id : 0);
            } catch (JSONException e) {
                CasaLog.error(this + " setWhiteColorBalance: " + e, e);
            }
            send("updateWhiteColorBalance", payload);
        }
    }

    /** Sends on the wire unless onPause has cleared it since the caller's check. */
    private void send(String method, JSONObject payload) {
        Wire wire2 = this.wire;
        if (wire2 != null) {
            wire2.send(method, payload);
        }
    }

    @Override
    public List<Unit> getUnits() {
        return this.gateway.getUnits();
    }

    @Override
    public void setDimmer(float f, Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("level", (double) f);
                if (cell != null) {
                    payload.put("group", cell.id);
                }
            } catch (JSONException e) {
                CasaLog.error(this + " setLevel: " + e, e);
            }
            send("updateLevel", payload);
        }
    }

    @Override
    public void onStart() {
        // Starting puts this object in the paused state; only onResume opens the wire.
        onPause();
    }

    @Override
    public void onResume() {
        // Opens a wire only once, and only with a stream and a gateway that has both a gateway and
        // a remote gateway.
        if (this.wire == null && this.stream != null && this.gateway.hasGateway() && this.gateway.remoteGateway != null) {
            LogMessages.logBuilder(new StringBuilder().append(this).append(" connect "), this.gateway.name);
            Wire newWire = this.stream.openWire(this.gateway, WireType.WireTypeFrontend);
            this.wire = newWire;
            // The listener is set right after opening so onMessage and onWireOpened receive this
            // wire's events.
            newWire.listener = this;
            Iterator it = this.gateway.getUnits().iterator();
            while (it.hasNext()) {
                Unit unit = (Unit) it.next();
                unit.setDevice(new UnitWire(unit));
            }
        }
    }

    @Override
    public void onWireOpened(Wire wire2) {
    }

    @Override
    public void setMode(int i, Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                // Only hue (a fraction of the circle, as ColorHandler reads it) and saturation (0 to 1)
                // are sent; brightness is dropped. For example, opaque red gives hue 0 and sat 1.
                float[] hsv = new float[3];
                Color.colorToHSV(i, hsv);
                payload.put("hue", (double) hsv[0] / 360.0f);
                payload.put("sat", (double) hsv[1]);
                if (cell != null) {
                    payload.put("group", cell.id);
                }
            } catch (JSONException e) {
                CasaLog.error(this + " setColor: " + e, e);
            }
            send("updateColor", payload);
        }
    }

    @Override
    public void setPhysicalLevel(float level, float min, float max, Unit unit) {
        if (this.wire != null && unit != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("unit", unit.id);
                // level is sent together with its min and max, all as doubles; a null unit sends
                // nothing.
                payload.put("level", (double) level);
                payload.put("min", (double) min);
                payload.put("max", (double) max);
            } catch (JSONException e) {
                CasaLog.error(this + " updateUnit: " + e, e);
            }
            send("setPhysicalLevel", payload);
        }
    }

    @Override
    public void setPanTilt(float x, float y, Cell cell) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("x", (double) x);
                payload.put("y", (double) y);
                if (cell != null) {
                    payload.put("group", cell.id);
                }
            } catch (JSONException e) {
                CasaLog.error(this + " setColorXY: " + e, e);
            }
            // Shares "updateColor" with setMode. ColorHandler tells the two apart by x/y versus
            // hue/sat keys.
            send("updateColor", payload);
        }
    }

    @Override
    public boolean isOnline() {
        return this.wire != null && this.peerOnline;
    }

    @Override
    public void clearOverheatStatus(Unit unit) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("unit", unit.id);
            } catch (JSONException e) {
                CasaLog.error(this + " clearOverheatStatus: " + e, e);
            }
            send("clearOverheat", payload);
        }
    }

    @Override
    public void setSceneLevel(float f, Scene2 scene2) {
        if (this.wire != null && scene2 != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("scene", scene2.sceneId);
                payload.put("level", (double) f);
            } catch (JSONException e) {
                CasaLog.error(this + " setLevelScene: " + e, e);
            }
            send("updateScene", payload);
        }
    }

    @Override
    public void onPause() {
        Wire wire2 = this.wire;
        // wire is cleared before closing, so send and every command method stop sending at once.
        this.wire = null;
        if (wire2 != null) {
            if (this.gateway != null) {
                Iterator it = this.gateway.getUnits().iterator();
                while (it.hasNext()) {
                    Unit unit = (Unit) it.next();
                    // Only UnitWire devices are removed, leaving any other device a unit has in
                    // place.
                    if (unit.getDevice() instanceof UnitWire) {
                        unit.setDevice(null);
                    }
                }
            }
            wire2.close();
            this.peerOnline = false;
        }
    }

    @Override
    public void applyUpdates(List<DeviceListenerAdapter.PendingUpdate> list) {
        if (this.wire != null && list != null && !list.isEmpty()) {
            // One update goes out as a single updateUnit; several go out as one updateUnits array,
            // skipping entries buildStatePayload rejects. For three updates where one lacks a
            // state, the array holds two entries.
            if (list.size() == 1) {
                DeviceListenerAdapter.PendingUpdate pendingUpdate = list.get(0);
                recordUpdate(pendingUpdate.unit, pendingUpdate.state, pendingUpdate.stateDetail);
            } else {
                JSONObject payload = new JSONObject();
                JSONArray units = new JSONArray();
                for (DeviceListenerAdapter.PendingUpdate pendingUpdate : list) {
                    JSONObject statePayload = buildStatePayload(pendingUpdate);
                    if (statePayload != null) {
                        units.put(statePayload);
                    }
                }
                try {
                    payload.put("units", units);
                } catch (JSONException e) {
                    CasaLog.error(this + " updateUnits: " + e, e);
                    return;
                }
                send("updateUnits", payload);
            }
        }
    }

    @Override
    public void handleButton(Unit unit, int index, boolean on) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("unit", unit != null ? unit.id : 0);
                payload.put("index", index);
                // on is sent as level 1.0 and off as 0.0; a null unit is sent as unit 0.
                payload.put("level", (double) (on ? 1 : 0));
            } catch (JSONException e) {
                CasaLog.error(this + " activatePulse: " + e, e);
            }
            send("activatePulse", payload);
        }
    }

    @Override
    public void setParameter(Parameter parameter, Unit unit) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("unit", unit.id);
                payload.put("tag", parameter.tag);
            } catch (JSONException e) {
                CasaLog.error(this + " getValueForParameter: " + e, e);
            }
            // Asks the far side for the parameter's value by unit id and tag.
            send("getParameter", payload);
        }
    }

    @Override
    public void setSensorControl(SensorControl sensorControl, Unit unit) {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("unit", unit.id);
                payload.put("tag", sensorControl.tag);
            } catch (JSONException e) {
                CasaLog.error(this + " getValueForSensor: " + e, e);
            }
            send("getSensor", payload);
        }
    }

    @Override
    public void activateTimers() {
        if (this.wire != null) {
            JSONObject payload = new JSONObject();
            // activateTimers carries an empty payload.
            send("activateTimers", payload);
        }
    }

    public FrontendWire(Network network, CloudStream stream2) {
        super(network);
        this.stream = stream2;
    }
}

package app.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CasaLog;
import app.util.Utils;

/**
 * One unit (lamp, switch, sensor, gateway) of a network. Its state holds the values of its
 * fixture's controls; the ValueControl members read and write the control of the matching type.
 */
public class Unit implements ValueControl {
    public final Network network;
    public int id;
    public int index;
    public String name;
    public FixtureAddress address;
    public SensorState fixture;
    public int fixtureId;
    public BitState state = new BitState();
    public int sceneId;
    public UnitStartupMode startupMode = UnitStartupMode.UnitStartupModeDefault;
    public ControlBase binding;
    public SwitchConfig switchConfig;
    public SmartSwitchBehavior smartSwitch;
    public final IndexedControl[] indexedControls = new IndexedControl[4];
    public boolean online;
    public boolean on = true;
    public int priority;
    public int condition;
    public int preset;
    public boolean hidden;
    public boolean selected;
    public boolean changed;
    public boolean dirty;
    public int revision = 1;
    public float lastLevel = 1.0f;

    // ---- the unit's configuration as its Bluetooth gateway stores it

    /** Above 0 for a unit inside another one (root); such units have no entry of their own. */
    public int depth;
    public Unit root;
    public int mode;
    public int slot;
    public int sceneMode;
    public int switchType;
    public int orientation;
    public boolean specialMode;
    public Beacon beacon;
    public ControlMode controlMode;
    /** Colour mix fractions 0..1; levels 0..1; dimmer level and daylight gain in percent. */
    public float mixA;
    public float mixB;
    public float mixC;
    public float minLevel;
    public float maxLevel = 1.0f;
    public float startLevel = 1.0f;
    public float dimmerLevel = 100.0f;
    public float daylightGain = 100.0f;
    public int manualControlTimeout;
    public String dolphinKey;
    public byte[] dolphinSeed;
    public String dolphinAddress;
    public int dolphinChannel;
    public ControlBase zoneControl;
    public ControlBase extraControl;
    public ControlBase presenceControl;
    public ControlBase rotaryControl;
    public Unit linkedSensor;
    public SensorSettings daylightSettings;
    /** The unit's modes; the first is its default. */
    public final List<FixtureControl> fixtureControls = new ArrayList<>();

    public Unit(Network network, int id) {
        this.network = network;
        this.id = id;
        // the default mode: without a model of its own it takes the fixture's default state
        FixtureControl defaultMode = new FixtureControl();
        defaultMode.fixture = this;
        fixtureControls.add(defaultMode);
    }

    public String name() {
        return Utils.hasText(name) ? name : "#" + id;
    }

    public void setName(String name) {
        if (!java.util.Objects.equals(name, this.name)) {
            this.name = name;
            markDirty(false, true);
        }
    }

    public BitState getState() {
        return state;
    }

    /**
     * Takes a copy of the state; scene is the scene that set it, or null. Listeners hear of it
     * only when something changed.
     */
    public void setState(BitState newState, Scene2 scene) {
        int newSceneId = scene != null ? scene.sceneId : 0;
        if (newState != null && (!newState.equals(state) || newSceneId != sceneId)) {
            state = newState.copy();
            sceneId = newSceneId;
            changed = true;
            network.dispatchToUi(ModelEvent.unitStateWasChanged, this);
        }
    }

    /**
     * A local change: set as setState does, then handed to the network's transports and saved.
     */
    public void applyState(BitState newState, Scene2 scene) {
        setState(newState, scene);
        network.gateway.recordUpdate(this, state, scene);
        network.markModified();
    }

    /**
     * A state reported by a transport; nothing is sent back.
     */
    public void updateState(BitState newState, int sceneId, boolean online, boolean on, int priority, int condition) {
        this.online = online;
        this.on = on;
        this.priority = priority;
        this.condition = condition;
        if (newState != null && (!newState.equals(state) || sceneId != this.sceneId)) {
            state = newState.copy();
            this.sceneId = sceneId;
        }
        network.dispatchToUi(ModelEvent.unitStateWasChanged, this);
    }

    /**
     * The unit's settings changed: with config they have to reach the unit, with save the network
     * is saved.
     */
    public void markDirty(boolean config, boolean save) {
        if (config) {
            dirty = true;
            revision++;
            network.invalidateConfiguration();
        }
        notifyChanged(config, save);
    }

    public void notifyChanged(boolean settings, boolean save) {
        network.dispatchToUi(settings ? ModelEvent.unitWasChanged : ModelEvent.unitStateWasChanged, this);
        if (save) {
            network.markChanged();
        }
    }

    public void refresh(boolean settings, boolean save) {
        notifyChanged(settings, save);
    }

    public SwitchConfig getSwitchConfig() {
        if (switchConfig == null) {
            switchConfig = new SwitchConfig(network.domain.casa, this);
        }
        return switchConfig;
    }

    public void attachBehavior(SmartSwitchBehavior behavior) {
        if (smartSwitch != behavior) {
            smartSwitch = behavior;
            markDirty(true, true);
        }
    }

    public Bitmap getBitmap() {
        return fixture != null ? fixture.smallImage : null;
    }

    /**
     * Percent for controls that map to 0..1, the sensor's scaled reading for sensors, the raw
     * value in the control's unit otherwise.
     */
    public String formatControlValue(FixtureControl2 control) {
        long raw = control.extractValue(state);
        if (control instanceof SensorControl) {
            return control.formatValue(((SensorControl) control).scaleValue(raw), 0, control.getUnitText());
        }
        if (control.fromRaw(control.getMaxRaw()) == 1.0f) {
            return control.formatValue(Math.round(control.fromRaw(raw) * 100.0f), 0, "%");
        }
        return control.formatValue(control.fromRaw(raw), 0, control.getUnitText());
    }

    /**
     * The fixture's first control of that type, or null.
     */
    public FixtureControl2 findControl(FixtureControlType type) {
        if (fixture != null) {
            for (FixtureControl2 control : fixture.getAllControls()) {
                if (control.getControlType() == type) {
                    return control;
                }
            }
        }
        return null;
    }

    public final float readValue(FixtureControlType type, float fallback) {
        FixtureControl2 control = findControl(type);
        return control != null ? control.fromRaw(control.extractValue(state)) : fallback;
    }

    /**
     * Writes raw into the control of that type, if the unit has one, and tells listeners.
     */
    public final void writeRaw(FixtureControlType type, long raw) {
        FixtureControl2 control = findControl(type);
        if (control != null) {
            BitState next = state.copy();
            control.writeValue(raw, next);
            applyState(next, null);
        }
    }

    public boolean isActive() {
        return !hidden && fixture != null;
    }

    public String resolveText(String text, int resourceId, Casa casa) {
        return resourceId > 0 ? Utils.getString(casa, resourceId) : fixture != null ? fixture.translate(text) : text;
    }

    @Override
    public boolean containsAll(int[] range) {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeColorTemperature);
        if (!(control instanceof ColorTemperatureControl)) {
            return false;
        }
        if (range != null && range.length == 2) {
            range[0] = ((ColorTemperatureControl) control).minTemperature;
            range[1] = ((ColorTemperatureControl) control).maxTemperature;
        }
        return true;
    }

    @Override
    public int getRevision() {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeColorTemperature);
        return control instanceof ColorTemperatureControl ? ((ColorTemperatureControl) control).levelToTemperature((int) control.extractValue(state)) : 0;
    }

    @Override
    public void setIndex(int temperature) {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeColorTemperature);
        if (control instanceof ColorTemperatureControl) {
            writeRaw(FixtureControlType.FixtureControlTypeColorTemperature, ((ColorTemperatureControl) control).temperatureToLevel(temperature));
        }
    }

    @Override
    public ColorSupport getController() {
        boolean hs = findControl(FixtureControlType.FixtureControlTypeRGB) != null;
        boolean xy = findControl(FixtureControlType.FixtureControlTypeXY) != null;
        return hs ? (xy ? ColorSupport.ColorSupportBoth : ColorSupport.ColorSupportHS) : xy ? ColorSupport.ColorSupportXY : ColorSupport.ColorSupportNone;
    }

    @Override
    public int getValue() {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeRGB);
        if (control == null) {
            return Color.WHITE;
        }
        long raw = control.extractValue(state);
        int bitsH = control.bitLength * 10 / 18;
        int bitsS = control.bitLength - bitsH;
        float hue = ((raw >> bitsS) & ((1 << bitsH) - 1)) * 360.0f / ((1 << bitsH) - 1);
        float sat = (raw & ((1 << bitsS) - 1)) / (float) ((1 << bitsS) - 1);
        return Color.HSVToColor(new float[]{hue, sat, 1.0f});
    }

    @Override
    public void setMode(int color) {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeRGB);
        if (control instanceof RgbControl) {
            writeRaw(FixtureControlType.FixtureControlTypeRGB, ((RgbControl) control).encodeColor(color));
        }
    }

    /**
     * hue from 0 to 1; saturation stays.
     */
    public void setHue(float hue) {
        float[] hsv = new float[3];
        Color.colorToHSV(getValue(), hsv);
        hsv[0] = hue * 360.0f;
        setMode(Color.HSVToColor(hsv));
    }

    public void applyPreset(int preset, Scene2 scene) {
        this.preset = preset;
        if (fixture != null) {
            applyState(fixture.presetState(preset, this, state), scene);
        }
    }

    @Override
    public PointF getPosition() {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeXY);
        return control instanceof RgbFixtureControl ? ((RgbFixtureControl) control).decodeXY((int) control.extractValue(state)) : new PointF(0.375f, 0.375f);
    }

    @Override
    public void setOffset(float x, float y) {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeXY);
        if (control instanceof RgbFixtureControl) {
            writeRaw(FixtureControlType.FixtureControlTypeXY, ((RgbFixtureControl) control).encodeXY(x, y));
        }
    }

    @Override
    public float getLevel() {
        return readValue(FixtureControlType.FixtureControlTypeDimmer, 0.0f);
    }

    /**
     * Sets the dimmer; a level above 0 is remembered for select.
     */
    @Override
    public void setValue(float level) {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeDimmer);
        if (control != null) {
            if (level > 0.0f) {
                lastLevel = level;
            }
            writeRaw(FixtureControlType.FixtureControlTypeDimmer, control.toRaw(level));
        }
    }

    @Override
    public void select() {
        setValue(lastLevel);
    }

    @Override
    public void apply() {
        if (isOn()) {
            setValue(0.0f);
        } else {
            select();
        }
    }

    @Override
    public float getMinValue() {
        return getLevel();
    }

    @Override
    public float getMaxValue() {
        return readValue(FixtureControlType.FixtureControlTypeWhite, 0.0f);
    }

    @Override
    public void setAlpha(float white) {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeWhite);
        if (control != null) {
            writeRaw(FixtureControlType.FixtureControlTypeWhite, control.toRaw(white));
        }
    }

    @Override
    public void setBrightness(float balance) {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeWhiteColorBalance);
        if (control != null) {
            writeRaw(FixtureControlType.FixtureControlTypeWhiteColorBalance, control.toRaw(balance));
        }
    }

    @Override
    public float getScale() {
        return readValue(FixtureControlType.FixtureControlTypeVertical, 0.5f);
    }

    @Override
    public void setSpeed(float vertical) {
        FixtureControl2 control = findControl(FixtureControlType.FixtureControlTypeVertical);
        if (control != null) {
            writeRaw(FixtureControlType.FixtureControlTypeVertical, control.toRaw(vertical));
        }
    }

    /**
     * Hands the unit back to its automation: the scene it was set by no longer holds it.
     */
    @Override
    public void reset() {
        if (sceneId != 0) {
            sceneId = 0;
            network.dispatchToUi(ModelEvent.unitStateWasChanged, this);
        }
    }

    @Override
    public List<Unit> getFixtures() {
        List<Unit> list = new ArrayList<>();
        list.add(this);
        return list;
    }

    @Override
    public boolean isOn() {
        return getLevel() > 0.0f;
    }

    @Override
    public boolean isEnabled() {
        return online;
    }

    @Override
    public boolean isReady() {
        return fixture != null && fixture.status == FixtureStatus.FixtureStatusLoaded;
    }

    @Override
    public boolean isVisible() {
        return !hidden;
    }

    /**
     * A unit with a level counts toward a group's switching.
     */
    @Override
    public boolean isLocked() {
        return findControl(FixtureControlType.FixtureControlTypeDimmer) != null;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("index", index);
            if (name != null) {
                json.put("name", name);
            }
            if (address != null) {
                json.put("address", address.asString());
            }
            json.put("fixture", fixture != null ? fixture.id : fixtureId);
            json.put("state", state.toHex());
            json.put("scene", sceneId);
            json.put("startupMode", startupMode.ordinal());
            json.put("hidden", hidden);
            json.put("revision", revision);
            json.put("timeout", timeoutMinutes);
            json.put("toggleDisabled", switchConfig != null && switchConfig.toggleDisabled);
            JSONArray actions = new JSONArray();
            for (IndexedControl action : indexedControls) {
                actions.put(action != null ? action.toJson() : null);
            }
            json.put("actions", actions);
        } catch (JSONException e) {
            CasaLog.error(this + " export: " + e, e);
        }
        return json;
    }

    /**
     * The fixture is looked up in the domain by its id. The input actions look up their scenes,
     * units and groups when the network has read them all.
     */
    public void fromJson(JSONObject json) {
        id = json.optInt("id", id);
        index = json.optInt("index");
        name = json.optString("name", null);
        address = FixtureAddress.fromString(json.optString("address", null));
        fixtureId = json.optInt("fixture");
        if (fixtureId > 0) {
            fixture = network.domain.getFixture(fixtureId);
        }
        state = BitState.fromHex(json.optString("state", null));
        sceneId = json.optInt("scene");
        int mode = json.optInt("startupMode");
        startupMode = mode >= 0 && mode < UnitStartupMode.modes.length ? UnitStartupMode.modes[mode] : UnitStartupMode.UnitStartupModeDefault;
        hidden = json.optBoolean("hidden");
        revision = json.optInt("revision", 1);
        timeoutMinutes = json.optInt("timeout");
        if (json.optBoolean("toggleDisabled")) {
            getSwitchConfig().toggleDisabled = true;
        }
        JSONArray actions = json.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length() && i < indexedControls.length; i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action != null) {
                getAction(i).fromJson(action);
            }
        }
    }

    // ---- as the gateway wire reports it

    /** The latest sensor readings, by control index. */
    public Map<Object, Double> sensorValues;
    /** The group the unit belongs to, 0 for none. */
    public int groupId;

    public boolean isLuminaire() {
        return fixture == null || fixture.fixtureType == FixtureType.FixtureTypeLuminaire;
    }

    public void activatePulse(int index, boolean on) {
        network.gateway.handleButton(this, index, on);
    }

    // ---- its details (DALI bus, DALI gateway settings, energy) and where their I/O runs

    public FixtureOwner owner;

    /**
     * Loaded from the unit's cache file on first use.
     */
    public FixtureOwner getFixtureOwner() {
        if (owner == null) {
            owner = new FixtureOwner(this, network.domain.getDataDir());
        }
        return owner;
    }

    public app.dali.DaliBus getBus() {
        FixtureControls details = getFixtureOwner().details;
        if (details.dali == null) {
            details.dali = new app.dali.DaliBus(owner);
        }
        return details.dali;
    }

    public app.dali.DaliGateway getDaliGateway() {
        return getFixtureOwner().details.daliGateway;
    }

    public android.os.Handler getHandler() {
        return new android.os.Handler(android.os.Looper.getMainLooper());
    }

    public android.app.Activity getActivity() {
        return network.domain.casa;
    }

    /**
     * The unit is in use: its gateway link counts as seen now.
     */
    public void touch() {
        app.ble.gateway.core.BluetoothGateway blue = network.gateway.bluetooth;
        if (blue != null) {
            blue.connection.touch();
        }
    }

    // ---- what the unit pages show and change

    /**
     * The cells of the network's group tree that show the unit, as the unit grid last counted.
     */
    public int useCount;
    /**
     * A sensor's timeout, in minutes.
     */
    public int timeoutMinutes;
    /**
     * The connection to the unit's device while there is one.
     */
    public app.core.Device device;
    /**
     * The values of the fixture's parameters, as text, by parameter tag.
     */
    public final java.util.Map<Integer, String> parameterValues = new java.util.HashMap<>();

    /** Set while the unit's device is being updated; the level its gateway last reported, 0..1. */
    public boolean updating;
    public float levelRatio;
    /** Set while a read of the unit's state is pending. */
    public boolean pending;

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setLevelRatio(float ratio) {
        this.levelRatio = ratio;
    }

    public app.core.Device getDevice() {
        return device;
    }

    public void setDevice(app.core.Device device) {
        this.device = device;
    }

    public String getParameterValue(Parameter parameter) {
        return parameterValues.get(parameter.tag);
    }

    public void setParameterValue(String value, Parameter parameter) {
        parameterValues.put(parameter.tag, value);
    }

    public boolean hasSensor() {
        return findControl(FixtureControlType.FixtureControlTypePresence) != null || findControl(FixtureControlType.FixtureControlTypeSensor) != null;
    }

    /**
     * The action of input index (0..3), made empty on first use.
     */
    public IndexedControl getAction(int index) {
        if (indexedControls[index] == null) {
            indexedControls[index] = new IndexedControl(this);
            indexedControls[index].index = index;
        }
        return indexedControls[index];
    }

    /**
     * Takes the unit, and the cells that show it, out of its network.
     */
    public void removeFromNetwork() {
        synchronized (network.units) {
            network.units.remove(this);
        }
        network.rootCell.removeUnit(this);
        network.dispatchToUi(ModelEvent.unitWasRemoved, this);
        network.markChanged();
    }

    @Override
    public String toString() {
        return "Unit(" + id + ", " + name + ")";
    }
}

package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import veldenia.ambi.ui.Casa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.ByteReader;

/**
 * A fixture type: its controls, laid out one after another in the unit state from bit 0, its
 * parameters, its text table and its pictures. It comes from the cloud's fixture JSON or from the
 * unit's own binary descriptor.
 */
public class SensorState {
    public final Casa casa;
    public int type;
    public int id;
    public FixtureStatus status = FixtureStatus.FixtureStatusLoading;
    public String name;
    public String model;
    public int modelId;
    public String oem;
    public String fixture;
    public FixtureType fixtureType = FixtureType.FixtureTypeLuminaire;
    public FirmwareGrade firmwareGrade = FirmwareGrade.FirmwareGradeRegular;
    public boolean basic;
    public int scalePercent;
    /** The lowest firmware version the fixture's units must run. */
    public int minFirmwareVersion;

    // ---- what the unit's configuration entry tells the gateway about the fixture

    public int revision;
    public int stateSize;
    public int unitMap;
    public int controlCount;
    public boolean hasControl;
    public boolean hasFirstControl;
    public boolean hasExtraControl;
    public boolean hasSecondControlSet;
    public FixtureControl2 controlInfo;
    public int timeoutMs;
    /** Percent the fixture's light is scaled by. */
    public int dimming;
    public int orientation;
    public int buttonCount;
    public boolean hasPushButtons;
    public boolean hasRotarySwitch;
    public boolean hasSmartSwitch;
    public boolean hasPresenceControl;
    public FixtureControl2 presenceSensor;
    public FixtureControl2 luxSensor;
    public boolean luxSensorInternal;
    public ColorTemperatureControl colorTemperature;
    public long timestamp;
    public long loadedAt;
    public long nextFetch;
    public Bitmap smallImage;
    public Bitmap largeImage;
    public final List<FixtureControl2> controls = new ArrayList<>();
    public final List<FixtureControl2> extraControls = new ArrayList<>();
    public final List<Parameter> parameters = new ArrayList<>();
    public JSONObject strings = new JSONObject();

    public SensorState(Casa casa, int type) {
        this.casa = casa;
        this.type = type;
    }

    /**
     * The text for key, or key itself (the same object) when the table has none.
     */
    public String translate(String key) {
        String text = findString(key);
        return text != null ? text : key;
    }

    public String resolve(String key) {
        return translate(key);
    }

    public String findString(String key) {
        if (key == null) {
            return null;
        }
        Object value = strings.opt(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * The sub entry of an object entry, such as ("$speed", "units"); null when there is none.
     */
    public String lookup(String key, String sub) {
        JSONObject entry = key != null ? strings.optJSONObject(key) : null;
        return entry != null ? entry.optString(sub, null) : null;
    }

    public List<FixtureControl2> getControls() {
        return controls;
    }

    public List<FixtureControl2> getExtraControls() {
        return extraControls;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public Parameter getParameter(int tag) {
        for (Parameter p : parameters) {
            if (p.tag == tag) {
                return p;
            }
        }
        return null;
    }

    /**
     * The control at that index of the state layout, counting the extra controls after the
     * regular ones; out of range gives null.
     */
    public FixtureControl2 findControl(int index) {
        List<FixtureControl2> all = new ArrayList<>(controls);
        all.addAll(extraControls);
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    /**
     * The sensor control with that tag, or null.
     */
    public FixtureControl2 getSensor(int tag) {
        for (FixtureControl2 control : getAllControls()) {
            if (control instanceof SensorControl && ((SensorControl) control).tag == tag) {
                return control;
            }
        }
        return null;
    }

    public boolean isBasic() {
        return basic;
    }

    public boolean isModelKnown() {
        return modelId > 0;
    }

    /**
     * A state of modelId bytes holding each control's default value.
     */
    public BitState buildModel() {
        BitState state = new BitState(modelId);
        for (FixtureControl2 control : getAllControls()) {
            control.writeValue(control.defaultValue, state);
        }
        return state;
    }

    /**
     * A copy of state with the xy colour control set to (x, y).
     */
    public BitState panTiltState(float x, float y, BitState state) {
        BitState next = state.copy();
        for (FixtureControl2 control : getAllControls()) {
            if (control instanceof RgbFixtureControl) {
                control.writeValue(((RgbFixtureControl) control).encodeXY(x, y), next);
            }
        }
        return next;
    }

    /**
     * A copy of state with the colour source control set to preset (a FixtureColorSource).
     */
    public BitState presetState(int preset, Unit unit, BitState state) {
        BitState next = state.copy();
        for (FixtureControl2 control : getAllControls()) {
            if (control.getControlType() == FixtureControlType.FixtureControlTypeColorSource) {
                control.writeValue(preset, next);
            }
        }
        return next;
    }

    /**
     * A scene member's stored state with its dimmer scaled by level.
     */
    public BitState sceneState(BitState address, float level) {
        BitState next = address.copy();
        for (FixtureControl2 control : getAllControls()) {
            if (control.getControlType() == FixtureControlType.FixtureControlTypeDimmer) {
                control.writeValue(control.toRaw(control.fromRaw(control.extractValue(address)) * level), next);
            }
        }
        return next;
    }

    /**
     * A copy of state with the bits of read-only controls (readings, not settings) cleared.
     */
    public BitState exportState(BitState state) {
        if (state == null) {
            return null;
        }
        BitState copy = state.copy();
        for (FixtureControl2 control : getAllControls()) {
            if (control.isReadOnly()) {
                control.writeValue(0, copy);
            }
        }
        return copy;
    }

    public final List<FixtureControl2> getAllControls() {
        List<FixtureControl2> all = new ArrayList<>(controls);
        all.addAll(extraControls);
        return all;
    }

    /**
     * Gives each control its bit offset, in order, counts its buttons (the inputs that take an
     * action) and sets modelId to the bytes they fill when it is not given.
     */
    public final void layoutControls() {
        int offset = 0;
        controlCount = 0;
        for (FixtureControl2 control : getAllControls()) {
            control.stringTable = this;
            control.bitOffset = offset;
            offset += control.bitLength;
            FixtureControlType t = control.getControlType();
            if (t == FixtureControlType.FixtureControlTypeButton || t == FixtureControlType.FixtureControlTypePushButton) {
                controlCount++;
            }
        }
        hasFirstControl = controlCount > 0;
        if (modelId <= 0) {
            modelId = (offset + 7) / 8;
        }
    }

    public void fromJson(JSONObject json) {
        id = json.optInt("id", id);
        name = json.optString("name", name);
        model = json.optString("model", model);
        modelId = json.optInt("modelId", modelId);
        oem = json.optString("oem", oem);
        fixture = json.optString("fixture", fixture);
        int t = json.optInt("fixtureType", fixtureType.ordinal());
        fixtureType = t >= 0 && t < FixtureType.all.length ? FixtureType.all[t] : FixtureType.FixtureTypeLuminaire;
        firmwareGrade = FirmwareGrade.fromIndex(json.optInt("firmwareGrade"));
        basic = json.optBoolean("basic");
        scalePercent = json.optInt("scalePercent");
        timestamp = json.optLong("timestamp");
        JSONObject table = json.optJSONObject("strings");
        if (table != null) {
            strings = table;
        }
        readControls(json.optJSONArray("controls"), controls);
        readControls(json.optJSONArray("extraControls"), extraControls);
        parameters.clear();
        JSONArray array = json.optJSONArray("parameters");
        for (int i = 0; array != null && i < array.length(); i++) {
            parameters.add(Parameter.fromJson(array.optJSONObject(i), this));
        }
        layoutControls();
        status = FixtureStatus.FixtureStatusLoaded;
    }

    public final void readControls(JSONArray array, List<FixtureControl2> out) {
        out.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            if (c != null) {
                out.add(FixtureControl2.fromJson(casa, c));
            }
        }
    }

    /**
     * The unit's descriptor: the model name, the state size in bytes, the control count, then
     * each control as its FixtureControlType ordinal followed by the control's own fields.
     */
    public void importFrom(ByteReader reader) throws IOException {
        model = reader.readString();
        modelId = reader.readVarInt();
        int count = reader.readVarInt();
        controls.clear();
        extraControls.clear();
        for (int i = 0; i < count; i++) {
            FixtureControl2 control = readControl(reader.readByte() & 0xFF, reader);
            control.casa = casa;
            controls.add(control);
        }
        layoutControls();
    }

    public static FixtureControl2 readControl(int type, ByteReader reader) throws IOException {
        FixtureControlType[] types = FixtureControlType.values();
        switch (type < types.length ? types[type] : FixtureControlType.FixtureControlTypeUnknown) {
            case FixtureControlTypeDimmer: return new DimmerControl(reader);
            case FixtureControlTypeColorTemperature: return new ColorTemperatureControl(reader);
            case FixtureControlTypeRGB: return new RgbControl(reader);
            case FixtureControlTypeXY: return new RgbFixtureControl(reader);
            case FixtureControlTypeColorSource: return new ColorSourceControl(reader);
            case FixtureControlTypeAmbientTemperature: return new AmbientTemperatureControl(reader);
            case FixtureControlTypeBattery: return new BatteryControl(reader);
            case FixtureControlTypeOverheatIndicator: return new OverheatControl(reader);
            case FixtureControlTypeBallastFailureIndicator: return new BallastFailureControl(reader);
            case FixtureControlTypeVertical: return new VerticalFixtureControl(reader);
            case FixtureControlTypeWhite: return new WhiteFixtureControl(reader);
            case FixtureControlTypeSensorGroup: return new SensorGroupFixtureControl(reader);
            case FixtureControlTypeSensorGroupValue: return new SensorGroupValueFixtureControl(reader);
            case FixtureControlTypeSensor: return new SensorControl(reader);
            case FixtureControlTypeSlider: return new SliderFixtureControl(reader);
            case FixtureControlTypeOnOff: return new OnOffControl(reader);
            case FixtureControlTypeButton: return new ButtonFixtureControl(reader);
            case FixtureControlTypePushButton: return new PushButtonControl(reader);
            case FixtureControlTypeWhiteColorBalance: return new WhiteColorBalanceControl(reader);
            case FixtureControlTypeLux: return new LuxControl(reader);
            case FixtureControlTypePresence: return new PresenceFixtureControl(reader);
            default: return new UnknownControl(reader);
        }
    }

    /**
     * Decodes a picture of the fixture; large picks the big one. Data that is no picture clears
     * it.
     */
    public void loadImage(byte[] data, boolean large) {
        Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        if (large) {
            largeImage = bitmap;
        } else {
            smallImage = bitmap;
        }
    }

    public Bitmap getIconBitmap() {
        return smallImage;
    }

    public boolean isSwitch() {
        return fixtureType == FixtureType.FixtureTypeBatterySwitch || fixtureType == FixtureType.FixtureTypePushButton;
    }

    public void onLoaded() {
        status = FixtureStatus.FixtureStatusLoaded;
        loadedAt = System.currentTimeMillis();
    }

    public File imageFile() {
        return new File(casa.getCacheDir(), "fixture" + id + ".png");
    }

    public void dispose() {
        smallImage = null;
        largeImage = null;
        controls.clear();
        extraControls.clear();
    }

    @Override
    public String toString() {
        return "SensorState(id=" + id + ", type=" + type + ", model=" + model + ", status=" + status + ")";
    }
}

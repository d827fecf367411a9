/*
 * A light's state and its conversions to and from a fixture's unit state. withUnitState copies
 * this state and writes each fixture control's value over the copy in bridge units. toUnitState
 * starts from the fixture's default model and writes the light's values into it. toJson sends the
 * on flag and bri, plus only the colour fields of the current colour mode. equals and hashCode
 * cover all nine fields.
 */
package app.hue;

import android.graphics.Color;
import android.graphics.PointF;

import app.model.BitState;
import app.model.ColorTemperatureControl;
import app.model.FixtureControl2;
import app.model.FixtureControlType;
import app.model.RgbControl;
import app.model.RgbFixtureControl;
import app.model.SensorState;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A light's state as a bridge reports and takes it: bri 1..254, hue 0..65535, sat 0..254, ct in
 * mired, xy in CIE coordinates.
 */
public class HueState {

    public enum ColorMode {
        None,
        HueSaturation,
        XY,
        ColorTemperature
    }

    public boolean on;
    public boolean reachable;
    public int brightness;
    public int colorTemperature;
    public ColorMode colorMode = ColorMode.None;
    public int hue;
    public int saturation;
    public float x;
    public float y;

    public static ColorMode parseColorMode(String mode) {
        // The literal comes first, so a null or unknown mode gives None.
        if ("hs".equals(mode)) {
            return ColorMode.HueSaturation;
        } else if ("xy".equals(mode)) {
            return ColorMode.XY;
        } else if ("ct".equals(mode)) {
            return ColorMode.ColorTemperature;
        }
        return ColorMode.None;
    }

    /**
     * This state with what the unit state holds (level, colour temperature, colour) written
     * over it, read the way toUnitState writes it.
     */
    public HueState withUnitState(SensorState fixture, BitState state) {
        // The copy leaves this state unchanged, and any field the fixture has no control for keeps
        // the light's current value.
        HueState result = new HueState();
        result.on = on;
        result.reachable = reachable;
        result.brightness = brightness;
        result.colorTemperature = colorTemperature;
        result.colorMode = colorMode;
        result.hue = hue;
        result.saturation = saturation;
        result.x = x;
        result.y = y;
        for (FixtureControl2 control : fixture.getAllControls()) {
            long raw = control.extractValue(state);
            switch (control.getControlType()) {
                case FixtureControlTypeDimmer:
                    result.on = raw > 0;
                    // If fromRaw gives 0.5, bri is 127. A value of 0 still gives bri 1, the lowest
                    // the bridge takes, while on is false.
                    result.brightness = Math.max(1, Math.round(control.fromRaw(raw) * 254.0f));
                    break;
                case FixtureControlTypeOnOff:
                    result.on = raw > 0;
                    break;
                case FixtureControlTypeColorTemperature:
                    if (control instanceof ColorTemperatureControl) {
                        result.colorMode = ColorMode.ColorTemperature;
                        // Kelvin becomes mired as 1000000 / K, so 4000 K gives 250. The floor of 1
                        // avoids dividing by zero.
                        result.colorTemperature = 1000000 / Math.max(1, ((ColorTemperatureControl) control).levelToTemperature((int) raw));
                    }
                    break;
                case FixtureControlTypeRGB:
                    // The raw value is split into hue bits on top and saturation bits below. With
                    // 18 bits that is 10 and 8: a hue field of 1023 gives 65535, and a saturation
                    // field of 255 gives 254.
                    int bitsH = control.bitLength * 10 / 18;
                    int bitsS = control.bitLength - bitsH;
                    result.colorMode = ColorMode.HueSaturation;
                    result.hue = Math.round(((raw >> bitsS) & ((1 << bitsH) - 1)) * 65535.0f / ((1 << bitsH) - 1));
                    result.saturation = Math.round((raw & ((1 << bitsS) - 1)) * 254.0f / ((1 << bitsS) - 1));
                    break;
                case FixtureControlTypeXY:
                    if (control instanceof RgbFixtureControl) {
                        PointF xy = ((RgbFixtureControl) control).decodeXY((int) raw);
                        result.colorMode = ColorMode.XY;
                        result.x = xy.x;
                        result.y = xy.y;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * The body of a state PUT, which is also the diagnostics view.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("on", on);
            object.put("bri", brightness);
            switch (colorMode) {
                case HueSaturation:
                    object.put("hue", hue);
                    object.put("sat", saturation);
                    break;
                case XY:
                    // xy is sent as a two-element array of doubles.
                    object.put("xy", new JSONArray().put((double) x).put((double) y));
                    break;
                case ColorTemperature:
                    object.put("ct", colorTemperature);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // only finite numbers are put
        }
        return object;
    }

    /**
     * The unit state for this light: the fixture's defaults with level, colour temperature and
     * colour written in. An off light has level 0.
     */
    public BitState toUnitState(SensorState fixture) {
        // Controls that match no case below keep the fixture's default values.
        BitState state = fixture.buildModel();
        for (FixtureControl2 control : fixture.getAllControls()) {
            FixtureControlType type = control.getControlType();
            if (type == FixtureControlType.FixtureControlTypeDimmer) {
                // bri 254 maps to toRaw(1.0). A light that is on never gets raw 0, so it stays on
                // even at the lowest brightness.
                control.writeValue(on ? Math.max(1, control.toRaw(brightness / 254.0f)) : 0, state);
            } else if (type == FixtureControlType.FixtureControlTypeOnOff) {
                control.writeValue(on ? 1 : 0, state);
            } else if (type == FixtureControlType.FixtureControlTypeColorTemperature && control instanceof ColorTemperatureControl && colorTemperature > 0) {
                // The guard skips a colour temperature of 0. Mired goes back to kelvin the same
                // way, so 250 gives 4000.
                control.writeValue(((ColorTemperatureControl) control).temperatureToLevel(1000000 / colorTemperature), state);
            } else if (type == FixtureControlType.FixtureControlTypeRGB && control instanceof RgbControl && colorMode == ColorMode.HueSaturation) {
                // Hue is scaled to degrees by 65536, so 32768 gives 180. Value is fixed at 1
                // because brightness is carried by the dimmer.
                control.writeValue(((RgbControl) control).encodeColor(Color.HSVToColor(new float[]{hue * 360.0f / 65536.0f, saturation / 254.0f, 1.0f})), state);
            } else if (type == FixtureControlType.FixtureControlTypeXY && control instanceof RgbFixtureControl && colorMode == ColorMode.XY) {
                // xy is written only when the light is in xy mode, so a light in hue-saturation
                // mode leaves this control at its default.
                control.writeValue(((RgbFixtureControl) control).encodeXY(x, y), state);
            }
        }
        return state;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HueState)) {
            return false;
        }
        HueState other = (HueState) obj;
        // Floats are compared exactly, so any change in x or y counts as a different state.
        return on == other.on && reachable == other.reachable && brightness == other.brightness
                && colorTemperature == other.colorTemperature && colorMode == other.colorMode
                && hue == other.hue && saturation == other.saturation && x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(on, reachable, brightness, colorTemperature, colorMode, hue, saturation, x, y);
    }

    @Override
    public String toString() {
        // The text is the PUT body, so reachable does not appear in it.
        return toJson().toString();
    }
}

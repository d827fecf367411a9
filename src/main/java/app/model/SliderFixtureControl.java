/*
 * A numeric slider control with integer and float bounds, read from a packet or JSON and written
 * back to JSON. The float bounds equal the integer ones unless JSON gives minf or maxf, and
 * getHint derives a printf-style precision from the range.
 */
package app.model;

import veldenia.tridonic.R;

import java.io.IOException;

import app.util.ByteReader;
import app.util.CasaLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class SliderFixtureControl extends FixtureControl2 {
    public float minFloat;
    public int minValue;
    public float maxFloat;
    public int maxValue;

    public SliderFixtureControl(ByteReader data) {
        super(data);
        try {
            // The low six bits give the block length; after reading flags, the signed bounds and
            // the unit, the reader rewinds and skips the whole block.
            int go = data.readByte() & 0x3f;
            data.mark(0);
            flags = data.readVarInt();
            minValue = data.readZigZagInt();
            int max = maxValue = data.readZigZagInt();
            // Packet bounds are whole numbers, so the float copies equal the integers.
            minFloat = minValue;
            maxFloat = max;
            setUnit(data.readString());
            data.reset();
            data.skip(go);
        } catch (IOException e) {
            CasaLog.error("SliderFixtureControl from packet failed", e);
        }
    }

    public SliderFixtureControl(JSONObject json) {
        super(json);
        minValue = json.optInt("min");
        // minf overrides min, and minValue becomes it truncated toward zero, e.g. minf -0.5 gives
        // minValue 0.
        if (json.has("minf")) {
            minFloat = (float) json.optDouble("minf");
            minValue = (int)minFloat;
        } else {
            minFloat = minValue;
        }
        maxValue = json.optInt("max");
        if (json.has("maxf")) {
            maxFloat = (float) json.optDouble("maxf");
            maxValue = (int)maxFloat;
        } else {
            maxFloat = maxValue;
        }
    }

    @Override
    public String getBaseKey() {
        return "control_slider";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("flags", flags);
            json.put("min", minValue);
            json.put("max", maxValue);
            // Float bounds are written only when they differ from the integers, e.g. maxFloat 2.5
            // with maxValue 2, so reading the JSON back restores both.
            if (minFloat != minValue) json.put("minf", minFloat);
            if (maxFloat != maxValue) json.put("maxf", maxFloat);
        } catch (JSONException e) {
            CasaLog.error("failed to export details for control " + this, e);
        }
        return json;
    }

    @Override
    public String getTypeName() {
        return "slider";
    }

    @Override
    public int[] getLayout() {
        return new int[]{ R.layout.device_control_slider };
    }

    @Override
    public String getTitle() {
        String s = super.getTitle();
        return resolveText(s, 0);
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeSlider;
    }

    @Override
    public String getHint() {
        String trimmedFormat = "%.";
        float range = maxFloat - minFloat;
        // default precision from the value range, the unit format may change it
        int[] precision = new int[]{0};
        // For min 0 and max 100 the range is 100, which falls under 255 and gives one decimal, so
        // "%.1f" unless parseFormat sets another value.
        if(range < 2.0f) precision[0] = 3;
        else if (range < 25) precision[0] = 2;
        else if (range < 255) precision[0] = 1;

        parseFormat(getFormat(), precision, null);
        return trimmedFormat + precision[0] + "f";
    }
}

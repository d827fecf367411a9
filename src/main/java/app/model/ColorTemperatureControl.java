/*
 * Fixture control for colour temperature, built either from a byte stream or from JSON, and
 * written back to JSON with its min and max kelvin. levelToTemperature and temperatureToLevel map
 * linearly between raw levels 0..getMaxRaw() and that kelvin range. encodeTemperature packs a
 * kelvin value into one byte.
 */
package app.model;

import app.util.CasaLog;
import app.util.ByteReader;

import veldenia.tridonic.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorTemperatureControl extends FixtureControl2 {
    public int minTemperature;
    public int maxTemperature;

    public ColorTemperatureControl(ByteReader reader) throws IOException {
        super(reader);
        this.minTemperature = reader.readVarInt();
        int max = reader.readVarInt();
        this.maxTemperature = max;
        // A zero from the stream is replaced by 2000 for the minimum and 6500 for the maximum. The
        // JSON constructor keeps zeros as read.
        if (this.minTemperature == 0) {
            this.minTemperature = 2000;
        }
        if (max == 0) {
            this.maxTemperature = 6500;
        }
    }

    // Encodes kelvin in 50 K steps; the range above 8950 K is compressed by half.
    public static int encodeTemperature(int kelvin) {
        int min = Math.min(16000, kelvin);
        // Example: 10000 K gives 10000 - 1050/2 = 9475, and 9475/50 = 189.5 rounds to 190. 4000 K
        // is below the knee and gives 80. Input is capped at 16000, which encodes to 250.
        double value = min - Math.max(0, min - 9000 + 50) / 2;
        return (int) (Math.round(value / 50.0d) & 255);
    }

    @Override
    public String getBaseKey() {
        return "control_temperature";
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeColorTemperature;
    }

    @Override
    public int[] getLayout() {
        return new int[]{R.layout.device_control_slider};
    }

    @Override
    public String getTypeName() {
        return "temperature";
    }

    public int levelToTemperature(int level) {
        int max = this.maxTemperature;
        int min = this.minTemperature;
        // Equal bounds would make the range zero and give a meaningless result, so the single
        // temperature is returned. Level 0 maps to minTemperature and level getMaxRaw() to
        // maxTemperature.
        if (max == min) {
            return min;
        }
        return (int) ((double) level / getMaxRaw() * (this.maxTemperature - this.minTemperature) + min);
    }

    public int temperatureToLevel(int temperature) {
        int max = this.maxTemperature;
        int min = this.minTemperature;
        if (max == min) {
            return 0;
        }
        // Out-of-range input is clamped first, so the result stays within 0..getMaxRaw(). The
        // integer division truncates toward zero.
        if (temperature < min) {
            temperature = min;
        } else if (temperature > max) {
            temperature = max;
        }
        return (int) ((getMaxRaw() * (temperature - this.minTemperature)) / (this.maxTemperature - this.minTemperature));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("min", this.minTemperature);
            json.put("max", this.maxTemperature);
        } catch (JSONException e) {
            CasaLog.error("failed export " + this, e);
        }
        return json;
    }

    public ColorTemperatureControl(JSONObject object) {
        super(object);
        this.minTemperature = object.optInt("min");
        this.maxTemperature = object.optInt("max");
    }
}

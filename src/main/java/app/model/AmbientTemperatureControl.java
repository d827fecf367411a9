/*
 * Describes a fixture's ambient temperature control, built either from a byte stream or from JSON.
 * Both paths are handed to FixtureControl2. It reports a fixed base key, type name and control
 * type.
 */
package app.model;

import app.util.ByteReader;

import org.json.JSONObject;

/**
 * Read-only temperature reading; the raw value passes through unscaled.
 */
public class AmbientTemperatureControl extends FixtureControl2 {
    public AmbientTemperatureControl(ByteReader reader) {
        super(reader);
    }

    public AmbientTemperatureControl(JSONObject json) {
        super(json);
    }

    /**
     * The long raw value is widened to float, so 215 reads as 215.0. Values beyond 2^24 lose their
     * lowest digits.
     */
    @Override
    public float fromRaw(long raw) {
        return raw;
    }

    @Override
    public String getBaseKey() {
        return "control_ambientTemperature";
    }

    @Override
    public String getTypeName() {
        return "ambienttemperature";
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeAmbientTemperature;
    }
}

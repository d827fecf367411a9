/*
 * Builds an on/off fixture control from a unit's binary descriptor or the cloud's JSON;
 * FixtureControl2 does all the parsing, and only the keys and type differ.
 */
package app.model;

import app.util.ByteReader;

import org.json.JSONObject;

/**
 * A switched output. Nothing is read beyond the base fields.
 */
public class OnOffControl extends FixtureControl2 {
    public OnOffControl(ByteReader reader) {
        super(reader);
    }

    public OnOffControl(JSONObject json) {
        super(json);
    }

    @Override
    public String getBaseKey() {
        return "control_onoff";
    }

    @Override
    public String getTypeName() {
        return "onoff";
    }

    /**
     * SensorState.readControl makes this class for the FixtureControlTypeOnOff ordinal, so the two
     * must agree.
     */
    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeOnOff;
    }
}

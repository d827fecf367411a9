/*
 * A dimmer control built from a packet or JSON entirely by FixtureControl2's constructors. It
 * overrides only the key, the type name "dimmer" that FixtureControl2.fromJson maps back to this
 * class, the slider layout and the control type.
 */
package app.model;

import app.util.ByteReader;

import veldenia.tridonic.R;

import org.json.JSONObject;

/**
 * The light level. Nothing is read beyond the base fields.
 */
public class DimmerControl extends FixtureControl2 {
    public DimmerControl(ByteReader reader) {
        super(reader);
    }

    public DimmerControl(JSONObject json) {
        super(json);
    }

    @Override
    public String getBaseKey() {
        return "control_dimmer";
    }

    @Override
    public String getTypeName() {
        return "dimmer";
    }

    @Override
    public int[] getLayout() {
        return new int[]{R.layout.device_control_slider};
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeDimmer;
    }
}

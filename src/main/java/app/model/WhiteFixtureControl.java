/*
 * A white-light control built from a packet or JSON with no state of its own; it reports the white
 * type and control type and uses a single slider layout.
 */
package app.model;

import veldenia.tridonic.R;

import app.util.ByteReader;

import org.json.JSONObject;

public class WhiteFixtureControl extends FixtureControl2 {

    public WhiteFixtureControl(ByteReader data) {
        super(data);
    }

    public WhiteFixtureControl(JSONObject json) {
        super(json);
    }

    @Override
    public String getBaseKey() {
        return "control_white";
    }

    @Override
    public String getTypeName() {
        return "white";
    }

    @Override
    public int[] getLayout() {
        return new int[]{R.layout.device_control_slider};
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeWhite;
    }
}

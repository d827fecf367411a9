/*
 * Fixture control of the colour-source kind: it is built from a packet reader or from JSON by the
 * parent class and only supplies its control type, the type name "colorsource" and the base key.
 */
package app.model;

import app.util.ByteReader;
import org.json.JSONObject;

public class ColorSourceControl extends FixtureControl2 {
    public ColorSourceControl(ByteReader byteReader) {
        super(byteReader);
    }

    public ColorSourceControl(JSONObject jSONObject) {
        super(jSONObject);
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeColorSource;
    }

    @Override
    public String getTypeName() {
        return "colorsource";
    }

    @Override
    public String getBaseKey() {
        return "control_colorSource";
    }
}

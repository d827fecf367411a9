/*
 * Read-only fixture control that reports a battery value. It is constructed from a ByteReader
 * packet or a JSON object through FixtureControl2 and is identified by the base key
 * control_battery, the type name battery and the battery control type.
 */
package app.model;

import app.util.ByteReader;

import org.json.JSONObject;

public class BatteryControl extends FixtureControl2 {
    public BatteryControl(ByteReader byteReader) {
        super(byteReader);
    }

    public BatteryControl(JSONObject jSONObject) {
        super(jSONObject);
    }

    @Override // app.model.FixtureControl2
    public String getBaseKey() {
        return "control_battery";
    }

    @Override // app.model.FixtureControl2
    public String getTypeName() {
        return "battery";
    }

    @Override // app.model.FixtureControl2
    public boolean isReadOnly() {
        return true;
    }

    @Override // app.model.FixtureControl2
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeBattery;
    }
}

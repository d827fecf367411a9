/*
 * Fallback control for a fixture control type not otherwise recognised, keeping only a read-only
 * flag. From a packet it reads one header byte and steps over the payload that follows. From JSON
 * it reads readonly, which toJson writes back. Its default label and base key are both ???.
 */
package app.model;

import app.util.ByteReader;
import app.util.CasaLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnknownControl extends FixtureControl2 {
    public boolean readOnly;

    public UnknownControl(ByteReader byteReader) {
        super(byteReader);
        try {
            // Bit 7 of the header marks the control read-only, and the low 6 bits give the payload
            // length to step past. For example, 0x85 means read-only with 5 bytes.
            int readByte = byteReader.readByte() & 255;
            if ((readByte & 128) != 0) {
                this.readOnly = true;
            }
            byteReader.readBytes(63 & readByte);
        } catch (IOException e) {
            // On a read error it logs, and readOnly keeps whatever was set before the failure.
            CasaLog.error(this + " unknown fixture " + e, e);
        }
    }

    public UnknownControl(JSONObject jSONObject) {
        super(jSONObject);
        this.readOnly = jSONObject.optBoolean("readonly", false);
    }

    @Override // app.model.FixtureControl2
    public String getDefaultLabel() {
        return "???";
    }

    @Override // app.model.FixtureControl2
    public String getBaseKey() {
        return "???";
    }

    @Override // app.model.FixtureControl2
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("readonly", this.readOnly);
        } catch (JSONException e) {
            CasaLog.error(this + " export " + e, e);
        }
        return json;
    }

    @Override // app.model.FixtureControl2
    public String getTypeName() {
        return "unknown";
    }

    @Override // app.model.FixtureControl2
    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override // app.model.FixtureControl2
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeUnknown;
    }
}

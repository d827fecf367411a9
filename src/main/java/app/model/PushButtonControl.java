/*
 * Push-button fixture control with a label. It reads flags and the label from a packet, reads the
 * label from JSON, and writes both back in toJson. Its title and placeholder both go through
 * resolveText.
 */
package app.model;

import java.io.IOException;

import app.util.ByteReader;
import app.util.CasaLog;
import org.json.JSONException;
import org.json.JSONObject;

public class PushButtonControl extends FixtureControl2 {
    public String label;

    public PushButtonControl(ByteReader byteReader) {
        super(byteReader);
        try {
            // The low 6 bits of the first byte give the payload length, 0 to 63; for example 0x45
            // gives 5. The mark, reset and skip leave the reader just past the payload, however
            // many bytes the flags and label actually used.
            final int length = byteReader.readByte() & 63;
            byteReader.mark(0);
            this.flags = byteReader.readVarInt();
            this.label = byteReader.readString();
            byteReader.reset();
            byteReader.skip(length);
        } catch (IOException e) {
            // On a read failure the error is logged and the control keeps whatever values it
            // already had.
            CasaLog.error("ButtonFixtureControl from packet failed", e);
        }
    }

    public PushButtonControl(JSONObject jSONObject) {
        super(jSONObject);
        // A missing buttonLabel key gives a null label.
        this.label = jSONObject.optString("buttonLabel", null);
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypePushButton;
    }

    @Override
    public String getTypeName() {
        return "pushbutton";
    }

    @Override
    public String getBaseKey() {
        return "control_pushbutton";
    }

    @Override
    public String getTitle() {
        return resolveText(super.getTitle(), 0);
    }

    @Override
    public String getPlaceholder() {
        return resolveText(this.label, 0);
    }

    @Override
    public JSONObject toJson() {
        JSONObject e = super.toJson();
        try {
            e.put("flags", this.flags);
            e.put("buttonLabel", this.label);
        }
        catch (JSONException ex) {
            CasaLog.error("failed to export details for control " + this, ex);
        }
        return e;
    }
}

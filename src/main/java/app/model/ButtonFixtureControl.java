/*
 * A read-only button control built either from a packet or from JSON; it keeps a button label that
 * is saved to JSON as buttonLabel and passed through resolveText for both the placeholder and the
 * title.
 */
package app.model;

import java.io.IOException;

import app.util.ByteReader;
import app.util.CasaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonFixtureControl extends FixtureControl2 {
    public String label;

    public ButtonFixtureControl(ByteReader data) {
        super(data);
        try {
            // The low six bits of the first byte give the length of this control's extra block,
            // e.g. a byte 0x45 gives 5; the mark at the block start lets the constructor later
            // skip exactly that many bytes.
            int go = data.readByte() & 0x3f;
            data.mark(0);
            flags = data.readVarInt();
            // These two varints are read and dropped only to reach the label string.
            data.readVarInt();
            data.readVarInt();
            label = data.readString();
            // Rewinding to the mark and skipping the whole block passes over any trailing bytes
            // this code does not read.
            data.reset();
            data.skip(go);
        } catch (IOException e) {
            CasaLog.error("ButtonFixtureControl from packet failed", e);
        }
    }

    public ButtonFixtureControl(JSONObject json) {
        super(json);
        // A missing buttonLabel key leaves label null.
        label = json.optString("buttonLabel", null);
    }

    @Override
    public String getPlaceholder() {
        String s = label;
        return resolveText(s, 0);
    }

    @Override
    public String getBaseKey() {
        return "control_button";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("flags", flags);
            json.put("buttonLabel", label);
        } catch (JSONException e) {
            CasaLog.error("failed to export details for control " + this, e);
        }
        return json;
    }

    @Override
    public String getTypeName() {
        return "button";
    }

    @Override
    public String getTitle() {
        String s = super.getTitle();
        return resolveText(s, 0);
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeButton;
    }
}

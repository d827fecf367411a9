/*
 * A read-only presence sensor control built from a packet or JSON, with no fields of its own
 * beyond what the base class keeps.
 */
package app.model;

import java.io.IOException;

import app.util.ByteReader;
import app.util.CasaLog;

import org.json.JSONObject;

public class PresenceFixtureControl extends FixtureControl2 {

    public PresenceFixtureControl(ByteReader data) {
        super(data);
        try {
            // Reads the block length from the low six bits of the first byte and skips the block
            // without reading its contents.
            int go = data.readByte() & 0x3f;
            data.mark(0);
            data.reset();
            data.skip(go);
        } catch (IOException e) {
            CasaLog.error("LuxFixtureControl from packet failed", e);
        }
    }

    public PresenceFixtureControl(JSONObject json) {
        super(json);
    }

    @Override
    public String getBaseKey() {
        return "sensor_presence";
    }

    @Override
    public String getTypeName() {
        return "presence";
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypePresence;
    }
}

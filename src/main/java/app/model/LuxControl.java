/*
 * A read-only light-level control, built either from a packet or from JSON, whose raw readings
 * pass through unscaled under the key "sensor_lux".
 */
package app.model;

import java.io.IOException;

import app.util.ByteReader;
import app.util.CasaLog;

import org.json.JSONObject;

/**
 * Read-only light reading. Its block is skipped unread, like the presence sensor's.
 */
public class LuxControl extends FixtureControl2 {
    public LuxControl(ByteReader data) {
        super(data);
        try {
            // Only the low six bits give the block's length, so 0 to 63 bytes are skipped; for
            // example, 0x45 skips 5.
            int go = data.readByte() & 0x3f;
            data.skip(go);
        } catch (IOException e) {
            // A short packet is only logged, leaving the fields the base constructor read.
            CasaLog.error("LuxFixtureControl from packet failed", e);
        }
    }

    public LuxControl(JSONObject json) {
        super(json);
    }

    @Override
    public float fromRaw(long raw) {
        // Raw counts are returned as they are, with no scaling.
        return raw;
    }

    @Override
    public String getBaseKey() {
        return "sensor_lux";
    }

    @Override
    public String getTypeName() {
        return "lux";
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeLux;
    }
}

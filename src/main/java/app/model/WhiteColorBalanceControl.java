/*
 * Fixture control for white colour balance. It can be built from a packet or from JSON, is shown
 * with a single slider layout, and is identified by a fixed key and type name.
 */
package app.model;

import app.util.ByteReader;
import app.util.CasaLog;
import veldenia.tridonic.R;

import java.io.IOException;

import org.json.JSONObject;

public class WhiteColorBalanceControl extends FixtureControl2 {

    public WhiteColorBalanceControl(ByteReader reader) {
        super(reader);
        try {
            // The low six bits of the next byte give the payload length. For example, 0xC5 & 63 is
            // 5, so five bytes are skipped.
            int size = reader.readByte() & 63;
            reader.mark(0);
            reader.reset();
            reader.skip(size);
        } catch (IOException e) {
            CasaLog.error("WhiteColorBalanceFixtureControl from packet failed", e);
        }
    }

    public WhiteColorBalanceControl(JSONObject json) {
        super(json);
    }

    @Override
    public String getBaseKey() {
        return "control_whiteColorBalance";
    }

    @Override
    public String getTypeName() {
        return "whitecolorbalance";
    }

    @Override
    public int[] getLayout() {
        return new int[]{R.layout.device_control_slider};
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeWhiteColorBalance;
    }
}

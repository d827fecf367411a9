/*
 * A colour control whose value packs an x and y pair in the range 0 to 1 into one integer, shown
 * as two sliders and an xy colour layout.
 */
package app.model;

import android.graphics.PointF;

import veldenia.tridonic.R;

import app.util.ByteReader;

import org.json.JSONObject;

public class RgbFixtureControl extends FixtureControl2 {
    public static final int NONE = 0;

    /**
     * Each coordinate gets half of bitLength bits, x in the high half; with bitLength 16, x 0.5
     * and y 1.0 give mask 255, round(127.5) is 128, so (128 << 8) | 255 is 33023.
     */
    public int encodeXY(float x, float y) {
        int sz = bitLength / 2;
        int mask = (1 << sz) -1;
        return (Math.round(x * (float)mask) & mask) << sz | (Math.round(y * (float)mask) & mask);
    }

    /**
     * Reverses encodeXY by dividing each half by the mask, so 33023 with bitLength 16 gives about
     * 0.502 and 1.0.
     */
    public PointF decodeXY(int xy) {
        int sz = bitLength / 2;
        int mask = (1 << sz) -1;
        PointF res = new PointF();
        res.x = ((xy >> sz) & mask) / (float)mask;
        res.y = ((xy) & mask) / (float)mask;
        return res;
    }

    public RgbFixtureControl(ByteReader data) {
        super(data);
    }

    public RgbFixtureControl(JSONObject json) {
        super(json);
    }

    @Override
    public String getBaseKey() {
        return "control_rgb";
    }

    @Override
    public String getTypeName() {
        return "xy";
    }

    @Override
    public int[] getLayout() {
        return new int[]{R.layout.device_control_slider, R.layout.device_control_slider, R.layout.device_control_color_xy};
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeXY;
    }
}

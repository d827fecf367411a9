/*
 * Colour control whose value is packed into bitLength bits. encodeColor turns an Android colour
 * into packed hue and saturation. encodeWithBrightness splits a packed value into three equal
 * components and returns them as bytes with a brightness byte on top. Its layout is two sliders
 * and a colour rectangle.
 */
package app.model;

import android.graphics.Color;

import app.util.ByteReader;
import app.util.Utils;
import veldenia.tridonic.R;

import org.json.JSONObject;

public class RgbControl extends FixtureControl2 {
    public RgbControl(ByteReader byteReader) {
        super(byteReader);
    }

    public RgbControl(JSONObject jSONObject) {
        super(jSONObject);
    }

    public int encodeColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Black, white and greys (hue and saturation both 0) get hue 180 instead of 0.
        if (hsv[0] == 0 && hsv[1] == 0) {
            hsv[0] = 180;
        }

        // Hue gets 10/18 of the bits, rounded down, and sits in the high part. For example,
        // bitLength 18 gives 10 hue bits (mask 1023) and 8 saturation bits (mask 255), so pure red
        // (hue 0, saturation 1) encodes as 255.
        final int bitsH = this.bitLength * 10 / 18;
        final int maskH = (1 << bitsH) - 1;
        final int bitsS = this.bitLength - bitsH;
        final int maskS = (1 << bitsS) - 1;

        // s is [0..maskS]
        // h is [0..maskH]
        return ((Math.round(hsv[0] / 360.0f * maskH) & maskH) << bitsS) |
                (Math.round(hsv[1] * maskS) & maskS);
    }

    public int encodeWithBrightness(int color, float brightness) {
        // For example, bitLength 24 gives 8 bits per component and mask 255. The lowest component
        // goes to bits 16–23, the middle one to 8–15, the highest to 0–7, and brightness to 24–31.
        final int bitsPerComponent = this.bitLength / 3;
        final int mask = (1 << bitsPerComponent) - 1;
        final int shifted = color >> bitsPerComponent;
        return  toByte(brightness) << 24 |
                toByte((color & mask) / (float)mask) << 16 |
                toByte(((shifted) & mask) / (float)mask) << 8 |
                toByte(((shifted >> bitsPerComponent) & mask) / (float)mask);
    }

    public static int toByte(float value) {
        // The value is clamped to 0..1 before scaling; for example, 0.5 gives round(127.5) = 128.
        return (Math.round(Utils.clamp01(value) * 255) & 0xFF);
    }

    @Override
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeRGB;
    }

    @Override
    public String getTypeName() {
        return "rgb";
    }

    @Override
    public String getBaseKey() {
        return "control_rgb";
    }

    @Override
    public int[] getLayout() {
        return new int[]{R.layout.device_control_slider, R.layout.device_control_slider, R.layout.device_control_color_rectangle};
    }
}

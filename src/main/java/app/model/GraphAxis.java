/*
 * Describes one graph axis: range, scale, step, label, colour and a format string. formatValue
 * applies that format with the US locale, so the decimal separator is a dot.
 */
package app.model;

import java.util.Locale;

public class GraphAxis {

    public int decimals = 11;
    public int color = 0xfff0f0f0;
    public float min;
    public float max;
    public float scale;
    public float step;
    public String label;
    public String format;

    public String formatValue(float value) {
        return String.format(Locale.US, format, value);
    }

    public float getRange() {
        return max - min;
    }
}

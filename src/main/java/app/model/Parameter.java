/*
 * Describes one device parameter: a tag, a value type, a bit length, optional min and max bounds,
 * a unit, a style and a list of choices. fromJson builds it and toJson writes it back. Unit and
 * format text comes from the SensorState given to the constructor, looked up first by the
 * "$"-prefixed name key, then by "parameter_<tag>", before falling back to a '{...}' part of the
 * unit string. formatBytes turns raw bytes into display text according to the value type and unit,
 * withUnit appends the unit label, and encode turns text back into a BitState sized from length.
 * parseLongOr and parseDoubleOr accept decimal or "0x" hex text and fall back to a default on
 * empty or malformed input.
 */
package app.model;

import app.util.CasaLog;
import app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Parameter {
    /**
     * Numeric id; also forms the "parameter_<tag>" string-table key.
     */
    public int tag;
    /**
     * Its ordinal selects the branch in formatBytes and encode. fromJson indexes values() with the
     * JSON "valueType" number, so that number must be a valid ordinal.
     */
    public ParameterValueType valueType;
    public ParameterDirection direction;
    /**
     * Size in bits; getByteCount rounds it up to whole bytes, and getMaxRaw derives the raw
     * ceiling from it.
     */
    public int length;
    public String name;
    /**
     * Unit as received, possibly with a '{...}' format suffix; units and format are derived from
     * it.
     */
    public String unit;
    /**
     * Kept as text and parsed on demand, with "0x" hex accepted. An empty minimum counts as 0, and
     * an empty maximum counts as getMaxRaw.
     */
    public String minValue;
    public String maxValue;
    public String value;
    public String style;
    /**
     * Display unit after the string-table lookups and after the '{...}' part is split off; it also
     * selects the special renderings in formatBytes.
     */
    public String units;
    /**
     * A '{.N *factor}' spec that formatScaled reads.
     */
    public String format;
    public List<ParameterOption> options;
    public final SensorState strings;
    public String getTranslatedName() {
        return this.strings.translate(this.name);
    }
    /**
     * Only names starting with "$" act as string-table keys; any other name gives null.
     */
    public String getNameKey() {
        return (this.name != null && this.name.startsWith("$")) ? this.name : null;
    }
    /**
     * A null jobj gives a parameter holding only the constructor defaults.
     */
    public static Parameter fromJson(final JSONObject jobj, final SensorState stringTable) {
        final Parameter param = new Parameter(stringTable);
        if (jobj != null) {
            param.tag = jobj.optInt("tag");
            param.valueType = ParameterValueType.values()[jobj.optInt("valueType", 0)];
            param.direction = ParameterDirection.values()[jobj.optInt("direction", 0)];
            param.length = jobj.optInt("length");
            // Stored as empty rather than null, so the later indexOf and isEmpty calls need no
            // null check.
            param.name = Utils.emptyIfNull(jobj.optString("name", (String)null));
            param.unit = Utils.emptyIfNull(jobj.optString("unit", (String)null));
            param.units = null;
            final String nameKey = param.getNameKey();
            // Lookups run in priority order: the "$" name key, then "parameter_<tag>", then the
            // unit string. The tag and unit steps only fill what is still null.
            if (param.strings != null && nameKey != null) {
                if (param.format == null) {
                    param.format = param.strings.lookup(nameKey, "format");
                }
                param.units = param.strings.lookup(nameKey, "units");
            }
            // Locale.US keeps the key in ASCII digits; for example, tag 12 gives "parameter_12".
            final String tagKey = String.format(Locale.US, "parameter_%d", param.tag);
            if (param.format == null && param.strings != null) {
                param.format = param.strings.lookup(tagKey, "format");
            }
            if (param.units == null && param.strings != null) {
                param.units = param.strings.lookup(tagKey, "units");
            }
            // Example: unit "V{.1 *0.01}" with no table entries gives units "V" and format "{.1
            // *0.01}".
            final int unitFormat = param.unit.indexOf('{');
            if (unitFormat != -1) {
                if (param.format == null) {
                    param.format = param.unit.substring(unitFormat);
                }
                if (param.units == null) {
                    param.units = param.unit.substring(0, unitFormat);
                }
                if (param.units == null) {
                    param.units = "";
                }
            }
            else if (param.units == null) {
                param.units = param.unit;
            }
            param.minValue = Utils.emptyIfNull(jobj.optString("minValue", (String)null));
            param.maxValue = Utils.emptyIfNull(jobj.optString("maxValue", (String)null));
            param.value = Utils.emptyIfNull(jobj.optString("value", (String)null));
            param.style = Utils.emptyIfNull(jobj.optString("style", (String)null));
            // An empty style falls back to the string table's "style" entry for the name key.
            if (param.style.isEmpty() && stringTable != null) {
                param.style = stringTable.lookup(param.getNameKey(), "style");
            }
            // Non-object entries in "options" are skipped. Each option keeps a back-reference to
            // this parameter and its "data" value as given.
            final JSONArray ja = jobj.optJSONArray("options");
            final ArrayList<ParameterOption> options = new ArrayList<ParameterOption>();
            if (ja != null) {
                final int olen = ja.length();
                if (olen > 0) {
                    for (int i = 0; i < olen; ++i) {
                        final JSONObject jo = ja.optJSONObject(i);
                        if (jo != null) {
                            final ParameterOption option = new ParameterOption(stringTable);
                            option.parameter = param;
                            option.value = Utils.emptyIfNull(jo.optString("value", (String)null));
                            option.label = Utils.emptyIfNull(jo.optString("label", (String)null));
                            option.data = jo.opt("data");
                            options.add(option);
                        }
                    }
                }
            }
            // Always a fresh list, which is empty when "options" is absent.
            param.options = options;
        }
        return param;
    }
    /**
     * Rounds bits up to whole bytes: 12 bits gives 2.
     */
    public final int getByteCount() {
        return (this.length + 7) / 8;
    }
    /**
     * With 64 or more bits this gives Long.MAX_VALUE, unlike FixtureControl2.getMaxRaw, which
     * gives all ones. For 10 bits it gives 1023.
     */
    public final long getMaxRaw() {
        return (this.length >= 64) ? Long.MAX_VALUE : (1L << this.length) - 1L;
    }
    /**
     * Decodes buf into a BitState and renders it according to the value type; a type with no
     * branch gives an empty string.
     */
    public String formatBytes(final byte[] buf) {
        String units = null;
        final BitState data = new BitState(buf);
        switch (this.valueType.ordinal()) {
            case 0: {
                // The integer branch treats the raw value as an offset from the smaller of min and
                // max: min "-40" with raw 65 prints as 25.
                final long minRaw = Math.min(parseLongOr(this.minValue, 0L), parseLongOr(this.maxValue, this.getMaxRaw()));
                long value = data.toLong();
                value += minRaw;
                // A null translation falls back to the stored units.
                units = this.strings.translate(this.units);
                if (units == null) {
                    units = this.units;
                }
                if ("hex".equals(units)) {
                    // Zero-padded to two hex digits per byte: 2 bytes holding 0x1F give "0x001F".
                    return String.format(Locale.US, "0x%0" + (this.getByteCount() << 1) + "X", value);
                }
                if ("bits".equals(units)) {
                    // Hex followed by the bit pattern of the raw value, without the min offset.
                    return String.format(Locale.US, "0x%0" + (this.getByteCount() << 1) + "X | b`%s", value, Utils.toBitString(data.toLong(), this.length, true, '\0'));
                }
                // Version units read their parts from the low bytes, lowest first: value 0x0203
                // with "vX.Y" gives "3.2".
                if (units != null && units.startsWith("vX.")) {
                    final int a = (int)(value & 0xFFL);
                    final int b = (int)(value >> 8 & 0xFFL);
                    final int c = (int)(value >> 16 & 0xFFL);
                    if ("vX.Y".equals(units)) {
                        return String.format(Locale.US, "%d.%d", a, b);
                    }
                    if ("vX.Y.Z".equals(units)) {
                        return String.format(Locale.US, "%d.%d.%d", a, b, c);
                    }
                    // "vX.x" splits one byte into nibbles, so 0x23 gives "2.3"; "vX.2" splits it
                    // into the high six and low two bits, so 0x0D gives "3.1".
                    if ("vX.x".equals(units)) {
                        return String.format(Locale.US, "%d.%d", a >> 4 & 0xF, a & 0xF);
                    }
                    if ("vX.2".equals(units)) {
                        return String.format(Locale.US, "%d.%d", a >> 2 & 0x3F, a & 0x3);
                    }
                }
                if (units != null && units.startsWith("hh")) {
                    if ("hhhh:min".equals(units)) {
                        // "hhhh:min" treats the value as minutes: 125 gives "2:05".
                        final int parts = (int)value;
                        return String.format(Locale.US, "%d:%02d", parts / 60, parts % 60);
                    }
                    // The other hh units treat the value as seconds: 3725 is 1 hour, so
                    // "hhhh:mm:ss" prints "1:02:05".
                    final int parts = (int)value;
                    final int hours = parts / 3600;
                    if ("hhhh".equals(units)) {
                        return String.format(Locale.US, "%d", hours);
                    }
                    if ("hhhh:mm:ss".equals(units) || "hhmmss".equals(units)) {
                        return String.format(Locale.US, "%d:%02d:%02d", hours, parts / 60 % 60, parts % 60);
                    }
                    if ("hhhh:mm".equals(units)) {
                        return String.format(Locale.US, "%d:%02d", hours, parts / 60 % 60);
                    }
                    if ("hhhh.zz".equals(units)) {
                        // Fractional hours with two decimals: 5400 gives "1.50".
                        return String.format(Locale.US, "%.2f", parts / 3600.0f);
                    }
                }
                // "bytes" prints buf itself, colon-separated in buffer order, such as "0A:FF".
                if ("bytes".equals(units)) {
                    final StringBuilder b2 = new StringBuilder();
                    for (int i = 0; i < buf.length; ++i) {
                        int v = buf[i] & 0xFF;
                        if (i > 0) {
                            b2.append(':');
                        }
                        b2.append(String.format(Locale.US, "%02X", v));
                    }
                    return b2.toString();
                }
                // A non-negative minimum routes the value through Utils.toUnsignedString before
                // scaling; otherwise the signed value is scaled directly.
                if (minRaw >= 0L) {
                    return this.formatScaled(Double.parseDouble(Utils.toUnsignedString(value)), 0);
                }
                return this.formatScaled(value, 0);
            }
            case 1: {
                // Maps raw 0..getMaxRaw linearly onto min..max: with 8 bits, min 0 and max 100,
                // raw 255 gives "100.000000".
                final long value = data.toLong();
                final double minRaw2 = parseDoubleOr(this.minValue, 0.0);
                final double maxRaw = parseDoubleOr(this.maxValue, (double)this.getMaxRaw());
                final double vmin = Math.min(minRaw2, maxRaw);
                final double vmax = Math.abs(maxRaw - minRaw2);
                return String.format(Locale.US, "%f", vmax * value / this.getMaxRaw() + vmin);
            }
            case 2: {
                return data.toHex();
            }
            case 3: {
                // One character per byte, for getByteCount bytes.
                final StringBuilder b3 = new StringBuilder(8);
                for (int i = 0, n = this.getByteCount(); i < n; ++i) {
                    b3.append((char)data.getByte(i));
                }
                return b3.toString();
            }
            case 4: {
                // Dotted decimal with the last byte first: bytes {7,0,5} print as "5.0.7".
                final StringBuilder b4 = new StringBuilder(20);
                final int n = this.getByteCount();
                for (int i = 0; i < n; ++i) {
                    if (i > 0) {
                        b4.append('.');
                    }
                    b4.append(String.format(Locale.US, "%d", data.getByte(n - 1 - i) & 0xFF));
                }
                return b4.toString();
            }
            case 5:
            case 6: {
                // Printed as a signed decimal.
                return String.format(Locale.US, "%d", data.toLong());
            }
        }
        return "";
    }
    /**
     * Same '{.N *factor}' handling as FixtureControl2.formatValue, but with a default factor of 1
     * and Locale.US, so the decimal point is always '.'. Example: 250 with format "{.1 *0.1}"
     * gives "25.0".
     */
    public final String formatScaled(double value, final int precision) {
        final double[] factor = { 1.0 };
        final int[] p = { precision };
        if (FixtureControl2.parseFormat(this.format, p, factor) && factor[0] != 0.0) {
            value *= factor[0];
        }
        return String.format(Locale.US, "%." + p[0] + "f", value);
    }
    /**
     * Appends the translated unit after a space. "hhhh", "hhhh:min" and "hhhh.zz" get a translated
     * hours label. Other units starting with "hhhh" add nothing. So do the hex, bits, bytes and
     * version units, and the scene and group value types.
     */
    public String withUnit(final String valueText) {
        String unit = this.strings.translate(this.units);
        if (unit == null) {
            unit = this.units;
        }
        if ("hhhh".equals(unit) || "hhhh:min".equals(unit) || "hhhh.zz".equals(unit)) {
            unit = this.strings.translate("$units_hhhh");
            // translate() hands back the key itself when there is no translation
            if (unit == "$units_hhhh") {
                unit = null;
            }
            // Built-in label used when "$units_hhhh" has no translation.
            if (unit == null) {
                unit = "hours";
            }
        }
        else {
            if (unit != null && unit.startsWith("hhhh")) {
                unit = "";
            }
            else {
                if ("hex".equals(unit) || "bits".equals(unit) || "bytes".equals(unit) || (unit != null && unit.startsWith("vX."))) {
                    return valueText;
                }
                if (this.valueType == ParameterValueType.ParameterValueTypeScene || this.valueType == ParameterValueType.ParameterValueTypeGroup) {
                    return valueText;
                }
            }
        }
        if (unit == null || unit.isEmpty()) {
            return valueText;
        }
        return String.format("%s %s", valueText, unit);
    }
    public boolean styleContains(final CharSequence seq) {
        return this.style != null && this.style.contains(seq);
    }
    /**
     * Returns the first option whose value equals the argument, with nulls compared safely, or
     * null when none matches.
     */
    public ParameterOption findOptionByValue(final String value) {
        for (final ParameterOption option : this.options) {
            if (Objects.equals(option.value, value)) {
                return option;
            }
        }
        return null;
    }
    /**
     * Makes two passes: first an identity match on data, then a string comparison against data or,
     * when data is null, against the localized label. For example, Integer 3 matches data "3" or a
     * label "3".
     */
    public ParameterOption findOptionByData(final Object value) {
        for (final ParameterOption option : this.options) {
            if (value == option.data) {
                return option;
            }
        }
        final String sval = String.valueOf(value);
        for (final ParameterOption option : this.options) {
            final Object data = (option.data != null) ? option.data : option.getLocalizedLabel();
            if (Objects.equals(sval, String.valueOf(data))) {
                return option;
            }
        }
        return null;
    }
    /**
     * Reverses formatBytes for each value type. Unparseable numbers fall back to the minimum for
     * integers or to 0 otherwise. Unusable hex or null text, and types with no branch, give a
     * zero-size BitState.
     */
    public BitState encode(final String text) {
        switch (this.valueType.ordinal()) {
            case 0: {
                final long minRaw = parseLongOr(this.minValue, 0L);
                final long maxRaw = parseLongOr(this.maxValue, this.getMaxRaw());
                final long minValue = Math.min(minRaw, maxRaw);
                final long maxValue = Math.max(minRaw, maxRaw);
                final long value = parseLongOr(text, minValue);
                // Clamps into [min, max] and stores the offset from min: with min -40 and max 85,
                // text "25" stores 65, which formatBytes prints back as 25.
                return new BitState(Math.min(Math.max(minValue, value), maxValue) - minValue, this.getByteCount());
            }
            case 1: {
                final double maxRaw2 = (double)this.getMaxRaw();
                final double value2 = parseDoubleOr(text, 0.0);
                final double minRaw2 = parseDoubleOr(this.minValue, 0.0);
                final double maxValue2 = parseDoubleOr(this.maxValue, maxRaw2);
                // The clamped value, measured from the lower bound, is scaled so the full span
                // maps to getMaxRaw: with 8 bits and 0..100, text "50" gives (long)(50 * 255 /
                // 100) = 127.
                final double clamped = Math.min(Math.max(minRaw2, value2), maxValue2) - Math.min(minRaw2, maxValue2);
                return new BitState((long)(clamped * maxRaw2 / Math.abs(maxValue2 - minRaw2)), this.getByteCount());
            }
            case 2: {
                final byte[] bytes = Utils.hexToBytes(text);
                if (bytes != null) {
                    return new BitState(bytes);
                }
                break;
            }
            case 3: {
                if (text != null) {
                    // At most 8 characters, each stored as one byte holding the low byte of the
                    // char.
                    final int n = Math.min(8, text.length());
                    final BitState data = new BitState(n);
                    for (int i = 0; i < n; ++i) {
                        data.setByte(i, (byte)text.charAt(i));
                    }
                    return data;
                }
                break;
            }
            case 4: {
                if (text != null) {
                    // Dotted numbers are stored last-first, mirroring formatBytes: "5.0.7" gives
                    // bytes {7,0,5}.
                    final String[] numbers = text.split("\\.");
                    final int n2 = Math.min(8, numbers.length);
                    final BitState data2 = new BitState(n2);
                    for (int j = 0; j < n2; ++j) {
                        data2.setByte(n2 - 1 - j, (byte)Integer.parseInt(numbers[j]));
                    }
                    return data2;
                }
                break;
            }
            case 5:
            case 6: {
                // Stored in a one-byte state.
                return new BitState(parseLongOr(text, 0L), 1);
            }
        }
        return new BitState(0);
    }
    /**
     * Parses decimal, or hex after a "0x" or "0X" prefix, so "0x1F" gives 31. Null, empty or
     * malformed text returns defaultValue.
     */
    public static long parseLongOr(final String text, final long defaultValue) {
        try {
            if (text == null || text.isEmpty()) {
                return defaultValue;
            }
            return (!text.startsWith("0x") && !text.startsWith("0X")) ? Long.parseLong(text) : Long.parseLong(text.substring(2), 16);
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    public static double parseDoubleOr(final String text, final double defaultValue) {
        try {
            if (text == null || text.isEmpty()) {
                return defaultValue;
            }
            // Hex text is parsed as an integer, so "0x10" gives 16.0; a malformed hex part yields
            // (long) defaultValue through parseLongOr.
            return (!text.startsWith("0x") && !text.startsWith("0X")) ? Double.parseDouble(text) : parseLongOr(text, (long)defaultValue);
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    /**
     * Writes the raw unit and the enums as ordinals, the same shapes fromJson reads. Derived units
     * and format are not stored; fromJson rebuilds them on import. Null strings are written as
     * empty.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("tag", this.tag);
            json.put("valueType", this.valueType.ordinal());
            json.put("direction", this.direction.ordinal());
            json.put("length", this.length);
            json.put("name", Utils.emptyIfNull(this.name));
            json.put("unit", Utils.emptyIfNull(this.unit));
            json.put("minValue", Utils.emptyIfNull(this.minValue));
            json.put("maxValue", Utils.emptyIfNull(this.maxValue));
            json.put("value", Utils.emptyIfNull(this.value));
            json.put("style", Utils.emptyIfNull(this.style));
            json.put("options", (Object)ParameterOption.toJsonArray(this.options));
        }
        catch (JSONException e) {
            CasaLog.error(this + "export failed " + e, e);
        }
        return json;
    }
    /**
     * Sets defaults for a parameter built without JSON; fromJson overwrites valueType and
     * direction from the JSON ordinals.
     */
    public Parameter(final SensorState strings) {
        this.valueType = ParameterValueType.ParameterValueTypeInteger;
        this.direction = ParameterDirection.ParameterDirectionWrite;
        this.strings = strings;
        this.options = new ArrayList<ParameterOption>();
    }
    public String toString() {
        return "Parameter(" + this.tag + ',' + this.name + ',' + this.length + "): ";
    }
}

/*
 * Models one control field of a fixture: a bit range (offset and length) inside a BitState, plus a
 * name, unit, format and default value. fromJson picks a subclass from the JSON "type" string and
 * attaches the Casa context. The string-resolving methods then use that context through a lazily
 * created SensorState. extractValue and writeValue read and write the field's bits, while toRaw
 * and fromRaw map between the 0..1 float range and the raw range bounded by getMaxRaw. setUnit
 * splits a unit string at its first '{' into a display symbol and a format spec, which parseFormat
 * and formatValue later turn into a precision and a multiplier for text output.
 */
package app.model;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.util.ByteReader;
import app.util.CasaLog;
import app.util.Utils;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FixtureControl2 {
    /**
     * Created on the first getStrings() call; resolveText only consults it when it already exists,
     * so resolveText never triggers its creation.
     */
    public SensorState stringTable;
    public String dataName;
    /**
     * Bits 4 to 6 of flags, set by the JSON constructor; the packet constructor leaves it at 0.
     */
    public int kind;
    public String name;
    /**
     * Unit string as given, including any '{...}' format part; toJson writes this form back.
     */
    public String rawUnit;
    public int flags;
    /**
     * Part of rawUnit before the first '{', or all of rawUnit when it has no '{'.
     */
    public String unitSymbol;
    public int defaultValue;
    /**
     * Set only when the unit carries a '{' part; otherwise getFormat falls back to the translated
     * "<baseName>_format" key.
     */
    public String format;
    public Casa casa;
    /**
     * Both constructors clamp this to at most 64, so the field always fits in one long.
     */
    public int bitLength;
    /**
     * Neither constructor sets it, so it starts at 0.
     */
    public int bitOffset;
    // Matches a "{.N *factor}" format: group 1 is the precision, group 2 the multiplier
    public static final Pattern FORMAT_PATTERN;
    /**
     * Dispatches on the "type" string. A missing or unrecognised type is logged and yields an
     * UnknownControl, so the result is never null. The "xy" type maps to RgbFixtureControl.
     */
    public static FixtureControl2 fromJson(Casa casa, JSONObject json) {
        final String type = json.optString("type", null);
        FixtureControl2 control;
        if ("dimmer".equals(type)) {
            control = new DimmerControl(json);
        } else if ("rgb".equals(type)) {
            control = new RgbControl(json);
        } else if ("xy".equals(type)) {
            control = new RgbFixtureControl(json);
        } else if ("vertical".equals(type)) {
            control = new VerticalFixtureControl(json);
        } else if ("white".equals(type)) {
            control = new WhiteFixtureControl(json);
        } else if ("temperature".equals(type)) {
            control = new ColorTemperatureControl(json);
        } else if ("colorsource".equals(type)) {
            control = new ColorSourceControl(json);
        } else if ("ambienttemperature".equals(type)) {
            control = new AmbientTemperatureControl(json);
        } else if ("battery".equals(type)) {
            control = new BatteryControl(json);
        } else if ("ballastfailure".equals(type)) {
            control = new BallastFailureControl(json);
        } else if ("overheat".equals(type)) {
            control = new OverheatControl(json);
        } else if ("sensor".equals(type)) {
            control = new SensorControl(json);
        } else if ("sensorgroup".equals(type)) {
            control = new SensorGroupFixtureControl(json);
        } else if ("sensorgroupvalue".equals(type)) {
            control = new SensorGroupValueFixtureControl(json);
        } else if ("slider".equals(type)) {
            control = new SliderFixtureControl(json);
        } else if ("onoff".equals(type)) {
            control = new OnOffControl(json);
        } else if ("button".equals(type)) {
            control = new ButtonFixtureControl(json);
        } else if ("pushbutton".equals(type)) {
            control = new PushButtonControl(json);
        } else if ("whitecolorbalance".equals(type)) {
            control = new WhiteColorBalanceControl(json);
        } else if ("lux".equals(type)) {
            control = new LuxControl(json);
        } else if ("presence".equals(type)) {
            control = new PresenceFixtureControl(json);
        } else {
            CasaLog.info("Unknown fixture control from json: type=" + type);
            control = new UnknownControl(json);
        }
        // Assigned only after the subclass constructor has run, so casa is still null inside any
        // constructor.
        control.casa = casa;
        return control;
    }
    /**
     * Returns 0 for null data or when the field does not fit inside data.size bytes. Otherwise it
     * shifts a copy of the first two words right by bitOffset and masks the result to bitLength
     * bits.
     */
    public long extractValue(BitState data) {
        long value = 0;
        if (data != null) {
            final int bits = bitLength;
            // XOR with all ones inverts the shifted value, leaving only the low bits set: for 5
            // bits, -1L<<5 ends in 11100000 and inverting gives 0x1F. A shift by 64 would wrap
            // around, so 64 bits uses -1L directly.
            final long bitMask = (bits < 64) ? (-1L << bits ^ 0xFFFFFFFFFFFFFFFFL) : -1L;
            final int bitOffset = this.bitOffset;
            // The field must end within the buffer: a 2-byte state allows offset 12 with length 4,
            // but not with length 5.
            if (bitOffset >= 0 && bitOffset + bits <= data.size * 8 && bits <= 64) {
                // Copying keeps the shift from changing data's own words.
                final long[] words = { data.words[0], data.words[1] };
                BitState.shiftRight(bitOffset, words);
                value = (words[0] & bitMask);
            }
        }
        return value;
    }
    /**
     * Lazily builds the string table from casa with argument 0 and caches it for every later
     * lookup.
     */
    public SensorState getStrings() {
        if (this.stringTable == null) {
            this.stringTable = new SensorState(this.casa, 0);
        }
        return this.stringTable;
    }
    /**
     * Tries four sources in order. First, a translation from an existing string table, used when
     * it is non-empty and is not the key itself. Next, the Android string resource when id is
     * positive. Then a resource lookup by key name. Finally, the key itself.
     */
    public String resolveText(final String key, final int id) {
        if (this.stringTable != null) {
            final String text = this.stringTable.translate(key);
            // The identity check against key detects an untranslated lookup that returned the key
            // object unchanged.
            if (text != key && Utils.isNotEmpty(text)) {
                return text;
            }
        }
        if (id > 0 && Utils.isNotEmpty(Utils.getString(this.casa, id))) {
            return Utils.getString(this.casa, id);
        }
        final String text = Utils.getStringByKey(this.casa, key, null);
        return Utils.isNotEmpty(text) ? text : key;
    }
    /**
     * Reads name, dataname, length, default, unit and flags; optInt yields 0 for missing numbers.
     */
    public FixtureControl2(JSONObject json) {
        this.name = json.optString("name", null);
        this.dataName = json.optString("dataname", null);
        this.bitLength = json.optInt("length");
        if (this.bitLength > 64) {
            this.bitLength = 64;
        }
        this.defaultValue = json.optInt("default");
        // Routing the unit through setUnit splits off its '{...}' format part.
        this.setUnit(json.optString("unit"));
        this.flags = json.optInt("flags");
        // Example: flags 0x35 (binary 110101) gives (0x35 >> 4) & 7 = 3.
        this.kind = (this.flags >> 4 & 0x7);
    }
    /**
     * Reads name, bit length and default, in that order, from the stream. On an IOException the
     * error is logged, fields read so far are kept and the rest stay at their defaults. Unit and
     * flags are not read, so format and kind remain unset.
     */
    public FixtureControl2(final ByteReader dawdle) {
        try {
            this.name = dawdle.readString();
            this.bitLength = dawdle.readVarInt();
            if (this.bitLength > 64) {
                this.bitLength = 64;
            }
            this.defaultValue = dawdle.readVarInt();
        }
        catch (IOException e) {
            CasaLog.error("FixtureControl from packet failed", e);
        }
    }
    /**
     * Fills precision[0] and multiplier[0] from the first format match and returns true when there
     * is a match. Groups absent from the format leave their array untouched. Example: "{.2 *0.1}"
     * gives precision 2 and multiplier 0.1.
     */
    public static boolean parseFormat(final String format, final int[] precision, final double[] multiplier) {
        if (!Utils.isNotEmpty(format)) {
            return false;
        }
        final Matcher m = FixtureControl2.FORMAT_PATTERN.matcher(format);
        if (m.find()) {
            final String precisionGroup = m.group(1);
            final String multiplierGroup = m.group(2);
            if (precisionGroup != null && precision.length > 0) {
                precision[0] = Integer.parseInt(precisionGroup);
            }
            if (multiplierGroup != null && multiplier != null && multiplier.length > 0) {
                multiplier[0] = Double.parseDouble(multiplierGroup);
            }
            return true;
        }
        return false;
    }
    /**
     * Prefers the '{...}' part split from the unit. Otherwise it returns the translation of
     * "<baseName>_format", or null when that key is untranslated.
     */
    public String getFormat() {
        if (this.format != null) {
            return this.format;
        }
        return this.resolveKey("_format");
    }
    /**
     * A translated "<baseName>_unit" overrides the unit. Otherwise the symbol before '{' is
     * translated, and a control with no unit gets an empty string.
     */
    public String getUnitText() {
        final String unitKey = this.resolveKey("_unit");
        if (unitKey != null) {
            return unitKey;
        }
        return (this.unitSymbol != null) ? this.getStrings().translate(this.unitSymbol) : "";
    }
    public String getPlaceholder() {
        return "";
    }
    public long getMaxRaw() {
        // A Java shift by 64 is a shift by 0, so 64 bits needs the explicit all-ones -1L.
        return (this.bitLength >= 64) ? -1L : (1L << this.bitLength) - 1L;
    }
    /**
     * Treats v as an unsigned 64-bit number. A negative value is halved with an unsigned shift,
     * converted, then doubled, so -1L becomes about 1.8e19 instead of -1.
     */
    private static float toUnsignedFloat(final long v) {
        return (v >= 0L) ? (float)v : ((float)(v >>> 1) * 2.0f);
    }
    /**
     * The key is the base name plus the suffix; for example, name "Level" and suffix "_unit" give
     * "Level_unit".
     */
    public final String resolveKey(final String suffix) {
        final String key = this.getBaseName() + suffix;
        final String localized = this.getStrings().translate(key);
        // translate() hands back the key itself when there is no translation
        final String unit = (localized == key) ? null : localized;
        return unit;
    }
    /**
     * Scales value, clamped to 0..1, by getMaxRaw and truncates: with 8 bits, 0.5 gives (int)(0.5
     * * 255) = 127.
     */
    public int toRaw(final float value) {
        return (int)(Utils.clamp01(value) * this.getMaxRaw());
    }
    /**
     * Inverse of toRaw, computed as the unsigned ratio raw/max clamped to 0..1; with 8 bits, raw
     * 127 gives about 0.498. A zero bit length (max 0) returns 0 instead of dividing by zero.
     */
    public float fromRaw(final long raw) {
        final long max = this.getMaxRaw();
        return (max == 0L) ? 0.0f : Utils.clamp01(toUnsignedFloat(raw) / toUnsignedFloat(max));
    }
    public int getKindBits() {
        return this.kind;
    }
    /**
     * Falls back from dataname to name, then to a synthetic "type:offset:length#kind" label, such
     * as "???:0:8#0" for a base-class control with 8 bits.
     */
    public String getDisplayName() {
        if (Utils.isNotEmpty(this.dataName)) {
            return this.dataName;
        }
        if (Utils.isNotEmpty(this.name)) {
            return this.name;
        }
        return String.format(Locale.US, "%s:%d:%d#%d", this.getTypeName(), (int)this.bitOffset, this.bitLength, this.getKindBits());
    }
    public String getBaseKey() {
        return "";
    }
    /**
     * Base for the "_format" and "_unit" lookup keys; when no name is set, it uses getBaseKey,
     * which subclasses may override.
     */
    public String getBaseName() {
        if (this.name != null && !this.name.isEmpty()) {
            return this.name;
        }
        return this.getBaseKey();
    }
    /**
     * Passing id 0 makes resolveText skip its resource-id step.
     */
    public String getDefaultLabel() {
        return this.resolveText(this.getBaseKey(), 0);
    }
    /**
     * Writes the keys fromJson reads, plus "readonly". The unit is written as rawUnit, so a
     * '{...}' format survives a round trip. A JSONException is logged and the partly filled object
     * is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", this.getTypeName());
            if (this.name != null) {
                json.put("name", this.name);
            }
            if (this.dataName != null) {
                json.put("dataname", this.dataName);
            }
            json.put("length", this.bitLength);
            json.put("default", this.defaultValue);
            json.put("readonly", this.isReadOnly());
            json.put("flags", this.flags);
            if (this.rawUnit != null) {
                json.put("unit", this.rawUnit);
            }
        }
        catch (JSONException e) {
            CasaLog.error("failed to export control " + this, e);
        }
        return json;
    }
    public boolean isReadOnly() {
        return false;
    }
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeDimmer;
    }
    public String getTypeName() {
        return "???";
    }
    public String getHint() {
        return null;
    }
    /**
     * Uses initialPrecision unless the control's format supplies one, and scales by the format's
     * multiplier when it is nonzero. The unit follows a space, except for "%" or a unit that
     * starts with whitespace. Example: value 12.34, format "{.2 *10}" and unit "lx" give 123.40
     * followed by " lx", using the default locale.
     */
    public String formatValue(final double value, final int initialPrecision, final String unit) {
        final int[] precision = { initialPrecision };
        // The multiplier starts at 0, so a format without "*factor" is detectable and leaves the
        // value unscaled.
        final double[] factor = { 0.0 };
        double displayValue = value;
        if (parseFormat(this.getFormat(), precision, factor) && factor[0] != 0.0) {
            displayValue = value * factor[0];
        }
        final String fmt = "%." + precision[0] + "f";
        if (unit != null && !unit.isEmpty()) {
            // No separator for "%", so 50 prints as "50%"; a unit that already begins with
            // whitespace supplies its own.
            final String sep = (unit.equals("%") || Character.isWhitespace(unit.charAt(0))) ? "" : " ";
            return String.format(fmt + sep + "%s", displayValue, unit);
        }
        return String.format(fmt, displayValue);
    }
    public String getTitle() {
        return (this.name != null && !this.name.isEmpty()) ? this.name : this.getDefaultLabel();
    }
    public int[] getLayout() {
        return new int[] { R.layout.device_control };
    }
    /**
     * Stores value into this control's bit range of target; a null target is ignored.
     */
    public void writeValue(final long value, final BitState target) {
        if (target != null) {
            target.setBits(this.bitOffset, this.bitLength, value);
        }
    }
    /**
     * True for four control types, chosen by their ordinal position in FixtureControlType, so
     * reordering that enum changes the result.
     */
    public boolean isColorLike() {
        switch (this.getControlType().ordinal()) {
            case 15:
            case 16:
            case 17:
            case 18: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    public int getSortOrder() {
        return -1;
    }
    /**
     * Example: "lx{.1}" gives unitSymbol "lx" and format "{.1}". A unit without '{' leaves any
     * previously split format in place.
     */
    public final void setUnit(final String unit) {
        this.rawUnit = unit;
        this.unitSymbol = unit;
        // a '{' starts the format part of the unit string
        final int unit2 = (this.rawUnit != null) ? this.rawUnit.indexOf('{') : -1;
        if (unit2 != -1) {
            this.format = this.rawUnit.substring(unit2);
            this.unitSymbol = this.rawUnit.substring(0, unit2);
        }
    }
    static {
        FORMAT_PATTERN = Pattern.compile("\\{(?:(?:\\.(\\d))|[;:,\\s]|(?:\\*([\\d\\.]+)))+(?:[;:,\\s].*)?\\}?");
    }
}

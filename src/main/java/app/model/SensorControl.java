/*
 * Read-only generic sensor control that adds a tag, a min to max range, a value type and a
 * show-in-UI flag to the FixtureControl2 base. It is read either from a packet after the base
 * fields or from JSON, and toJson writes the same keys back. scaleValue turns a raw reading into a
 * value in the sensor's range. The tag also serves as the kind bits and the sort order.
 */
package app.model;

import app.util.ByteReader;
import app.util.CasaLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SensorControl extends FixtureControl2 {
    public boolean hasLength;
    public int max;
    public int min;
    public boolean showInUi;
    public int tag;
    public SensorValueType valueType;

    @Override // app.model.FixtureControl2
    public int getKindBits() {
        return this.tag;
    }

    /**
     * Reads a length byte, keeping its low 6 bits (0 to 63), and marks the start of the block. It
     * then parses tag, flags, zigzag-encoded min and max, and the unit string, resets to the mark,
     * and skips length bytes, so the reader ends after the whole block.
     */
    public SensorControl(ByteReader byteReader) {
        super(byteReader);
        try {
            int length = byteReader.readByte() & 63;
            byteReader.mark(0);
            this.tag = byteReader.readByte() & 255;
            int flags = byteReader.readByte() & 255;
            this.min = byteReader.readZigZagInt();
            this.max = byteReader.readZigZagInt();
            setUnit(byteReader.readString());
            byteReader.reset();
            byteReader.skip(length);
            // The high nibble of flags selects the value type by ordinal, and bit 0 sets showInUi.
            // For example, flags 0x11 gives ordinal 1 with showInUi true.
            this.valueType = SensorValueType.values()[(flags >> 4) & 15];
            this.showInUi = (flags & 1) != 0;
        } catch (IOException e) {
            CasaLog.error("SensorFixtureControl from packet failed", e);
            // Keeps valueType non-null after a failed read so that scaleValue and toJson can still
            // run.
            this.valueType = SensorValueType.values()[0];
        }
    }

    public SensorControl(JSONObject jSONObject) {
        super(jSONObject);
        this.tag = jSONObject.optInt("tag");
        this.min = jSONObject.optInt("min");
        this.max = jSONObject.optInt("max");
        this.showInUi = jSONObject.optBoolean("ui");
        this.valueType = SensorValueType.values()[jSONObject.optInt("valueType", 0)];
    }

    /**
     * For float sensors the raw value is treated as a fraction of getMaxRaw and mapped linearly
     * onto min to max. For example, min 0, max 100 and raw 128 of a max raw of 255 gives about
     * 50.2. Other types only offset the raw value by min, so min -40 and raw 65 gives 25.
     */
    public double scaleValue(long j) {
        if (this.valueType == SensorValueType.SensorValueTypeFloat) {
            return this.min + (((double) j / (double) getMaxRaw()) * (double) (this.max - this.min));
        }
        return this.min + j;
    }

    @Override // app.model.FixtureControl2
    public String getBaseKey() {
        return "sensor_generic";
    }

    @Override // app.model.FixtureControl2
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("tag", this.tag);
            json.put("min", this.min);
            json.put("max", this.max);
            json.put("ui", this.showInUi);
            json.put("valueType", this.valueType.ordinal());
            // The length key is written, with value 0, only when hasLength is set.
            if (this.hasLength) {
                json.put("length", 0);
            }
        } catch (JSONException e) {
            CasaLog.error("failed to export details for control " + this, e);
        }
        return json;
    }

    @Override // app.model.FixtureControl2
    public String getTypeName() {
        return "sensor";
    }

    @Override // app.model.FixtureControl2
    public String getTitle() {
        return resolveText(super.getTitle(), 0);
    }

    @Override // app.model.FixtureControl2
    public boolean isReadOnly() {
        return true;
    }

    @Override // app.model.FixtureControl2
    public int getSortOrder() {
        return this.tag;
    }

    @Override // app.model.FixtureControl2
    public FixtureControlType getControlType() {
        return FixtureControlType.FixtureControlTypeSensor;
    }
}

/*
 * Holds a sensor's sensitivity, tolerance and calibration and exports them as a binary packet or
 * JSON; equals and hashCode cover the same three fields.
 */
package app.model;

import java.io.IOException;

import app.util.ByteWriter;
import app.util.CasaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorSettings
{
    public float sensitivity = 5.f;

    public float tolerance = 5.f;

    /** Calibration data */
    public int calibration = 0;

    /**
     * Exports sensor settings as binary data.
     */
    public byte[] exportBinary()
    {
        ByteWriter writer = new ByteWriter(16);

        // Tolerance is divided by 50 and then scaled by 127 for the offset and by 200 for the next
        // field; the default tolerance 5 gives percent 0.1, offset 12 and 20.
        float percent = tolerance / (100.f - 50.f);
        int offset = (int)(127.f * percent);

        // Fields go out in fixed order: offset byte, then var-ints for scaled tolerance,
        // sensitivity in tenths (default 5 gives 50), a constant 60 and calibration, where 0, -1,
        // 1, -2 become 0, 1, 2, 3.
        try
        {
            writer.writeByte(offset);
            writer.writeVarInt((int)(percent * 200.f));
            writer.writeVarInt((int)(sensitivity * 10.f));
            writer.writeVarInt(60);
            // zigzag encoding
            writer.writeVarInt((calibration >> 31) ^ (calibration << 1));
        }
        catch (IOException e)
        {
            CasaLog.error(this+": exportBinary: "+e, e);
        }

        return writer.toByteArray2();
    }

    /**
     * Exports sensor settings as JSON data.
     */
    public JSONObject exportJson()
    {
        JSONObject settings = new JSONObject();

        try
        {
            settings.put("sensitivity", sensitivity);
            settings.put("tolerance", tolerance);
            settings.put("calibration", calibration);
        }
        catch (JSONException e)
        {
            CasaLog.error(this+" export "+e, e);
        }

        return settings;
    }

    /**
     * Floats are compared with ==, so 0 and -0 are equal and a NaN setting never equals another
     * object.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o instanceof SensorSettings)
        {
            final SensorSettings s = (SensorSettings) o;

            return
                (sensitivity == s.sensitivity) &&
                (tolerance  == s.tolerance) &&
                (calibration == s.calibration);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Adding 0.f maps -0.f to 0.f, which equals() treats as equal.
        int result = Float.floatToIntBits(sensitivity + 0.f);
        result = 31 * result + Float.floatToIntBits(tolerance + 0.f);
        result = 31 * result + calibration;
        return result;
    }
}

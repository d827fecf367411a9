/*
 * Read-only fixture control of the sensor-group-value type. Once the base class has read a packet,
 * the constructor reads a length byte and skips the number of bytes in its low six bits, e.g. 0x45
 * skips 5; read failures are logged, not thrown.
 */
package app.model;

import java.io.IOException;

import app.util.ByteReader;
import app.util.CasaLog;

import org.json.JSONObject;

/**
 * Fixture control type.
 */
public class SensorGroupValueFixtureControl extends FixtureControl2
{
    public SensorGroupValueFixtureControl(JSONObject json)
    {
        super(json);
    }

    public SensorGroupValueFixtureControl(ByteReader reader)
    {
        super(reader);

        try
        {
            byte size = reader.readByte();
            reader.readBytes(size & 0x3f);
        }
        catch (IOException e)
        {
            CasaLog.error("SensorGroupValueFixtureControl from packet failed", e);
        }
    }

    @Override
    public String getBaseKey()
    {
        return "sensor_groupvalue";
    }

    @Override
    public String getTypeName()
    {
        return "sensorgroupvalue";
    }

    @Override
    public boolean isReadOnly()
    {
        return true;
    }

    @Override
    public FixtureControlType getControlType()
    {
        return FixtureControlType.FixtureControlTypeSensorGroupValue;
    }
}

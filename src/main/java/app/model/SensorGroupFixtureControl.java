/*
 * Read-only fixture control of the sensor-group type. After the base class reads a packet, the
 * constructor reads one length byte and skips as many bytes as its low six bits give, e.g. 0x45
 * skips 5; a read failure is only logged.
 */
package app.model;

import java.io.IOException;

import app.util.ByteReader;
import app.util.CasaLog;

import org.json.JSONObject;

/**
 * Fixture control type.
 */
public class SensorGroupFixtureControl extends FixtureControl2
{
    public SensorGroupFixtureControl(JSONObject json)
    {
        super(json);
    }

    public SensorGroupFixtureControl(ByteReader reader)
    {
        super(reader);

        try
        {
            byte size = reader.readByte();
            reader.readBytes(size & 0x3f);
        }
        catch (IOException e)
        {
            CasaLog.error("SensorGroupFixtureControl from packet failed", e);
        }
    }

    @Override
    public String getBaseKey()
    {
        return "sensor_group";
    }

    @Override
    public String getTypeName()
    {
        return "sensorgroup";
    }

    @Override
    public boolean isReadOnly()
    {
        return true;
    }

    @Override
    public FixtureControlType getControlType()
    {
        return FixtureControlType.FixtureControlTypeSensorGroup;
    }
}

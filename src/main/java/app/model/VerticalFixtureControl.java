/*
 * Fixture control of the vertical type, shown with a single slider layout; both constructors only
 * delegate, so the binary form reads nothing beyond FixtureControl2, and isReadOnly keeps the
 * inherited behaviour.
 */
package app.model;

import veldenia.tridonic.R;

import app.util.ByteReader;

import org.json.JSONObject;

/**
 * Fixture control type.
 */
public class VerticalFixtureControl extends FixtureControl2
{
    public VerticalFixtureControl(JSONObject json)
    {
        super(json);
    }

    public VerticalFixtureControl(ByteReader reader)
    {
        super(reader);
    }

    @Override
    public String getBaseKey()
    {
        return "control_vertical";
    }

    @Override
    public String getTypeName()
    {
        return "vertical";
    }

    @Override
    public int[] getLayout()
    {
        return new int[] {R.layout.device_control_slider};
    }

    @Override
    public FixtureControlType getControlType()
    {
        return FixtureControlType.FixtureControlTypeVertical;
    }
}

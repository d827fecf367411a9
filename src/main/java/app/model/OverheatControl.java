/*
 * Read-only control that reports an overheat indicator, built from raw bytes or from JSON through
 * the parent class. fromRaw returns the raw reading unchanged as a float, so 3 becomes 3.0.
 */
package app.model;

import app.util.ByteReader;
import org.json.JSONObject;

public class OverheatControl extends FixtureControl2 {

	public OverheatControl(ByteReader reader)
	{
		super(reader);
	}

	public OverheatControl(JSONObject state)
	{
		super(state);
	}

	@Override
	public float fromRaw(long value)
	{
		return value;
	}

	@Override
	public boolean isReadOnly()
	{
		return true;
	}

	@Override
	public String getBaseKey()
	{
		return "control_overheat";
	}

	@Override
	public String getTypeName()
	{
		return "overheat";
	}

	@Override
	public FixtureControlType getControlType()
	{
		return FixtureControlType.FixtureControlTypeOverheatIndicator;
	}
}

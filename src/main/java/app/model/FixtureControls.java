/*
 * Attribute store for one unit, keyed by the unit's address string, with optional DALI bus, DALI
 * gateway and energy log sections. toJson writes each section that exists, next to the unit's
 * name, address and sensor model data. fromJson creates a section only when its key is present,
 * and keeps any existing section when the key is absent. setChanged pushes the change flag down to
 * the sections, and isActive reads the combined state back.
 */
package app.model;

import app.dali.DaliBus;
import app.dali.DaliGateway;
import app.util.CasaLog;
import org.json.JSONException;
import org.json.JSONObject;

public class FixtureControls extends Attributes
{
	public final FixtureOwner owner;

	public DaliBus dali;
	public DaliGateway daliGateway;
	public EnergyLog energy;

	public FixtureControls(FixtureOwner owner)
	{
		// A unit without an address gets an empty key.
		super(owner.unit.address != null ? owner.unit.address.asString() : "");
		this.owner = owner;
	}

	@Override
	public JSONObject toJson(JSONObject config)
	{
		JSONObject json = super.toJson(null);

		try
		{
			if (dali != null)
			{
				json.put("DALI", dali.toJson());
			}

			if (daliGateway != null)
			{
				json.put("DALIGW", daliGateway.toJson());
			}

			if (energy != null)
			{
				json.put("energy", energy.toJson());
			}

			json.put("name", owner.unit.name());

			final FixtureAddress address = owner.unit.address;

			if (address != null)
			{
				json.put("address", address.asString());
			}

			final SensorState sensor = owner.unit.fixture;

			if (sensor != null)
			{
				String model = sensor.model;

				// "fixture_model" and "fixture" are written only when the sensor reports a model;
				// "OEM" is written whenever a sensor exists.
				if (model != null)
				{
					json.put("fixture_model", model);
					json.put("fixture", sensor.fixture);
				}

				json.put("OEM", sensor.oem);
			}
		}
		catch (JSONException e)
		{
			// On a JSON error, the object built up to that point is returned.
			CasaLog.error(this + " export: " + e, e);
		}

		return json;
	}

	@Override
	public void fromJson(JSONObject config)
	{
		super.fromJson(config);

		// With a null config, every section is skipped.
		JSONObject busState = config != null ? config.optJSONObject("DALI") : null;

		if (busState != null)
		{
			if (dali == null)
			{
				dali = new DaliBus(owner);
			}

			dali.fromJson(busState);
		}

		busState = config != null ? config.optJSONObject("energy") : null;

		if (busState != null)
		{
			if (energy == null)
			{
				energy = new EnergyLog("energy");
			}

			if (energy != null)
			{
				energy.fromJson(busState);
			}
		}

		busState = config != null ? config.optJSONObject("DALIGW") : null;

		if (busState != null)
		{
			if (daliGateway == null)
			{
				daliGateway = new DaliGateway(owner);
			}

			daliGateway.fromJson(busState);
		}
	}

	public boolean isActive()
	{
		// True when the base flag is set, the DALI bus has pending work, or the energy log has
		// changed.
		return (changed || (dali != null && dali.hasPendingWork()) || (energy != null && energy.changed));
	}

	@Override
	public void clear()
	{
		if (dali != null)
		{
			dali.clear();
			dali = null;
		}

		if (energy != null)
		{
			energy.clear();
			energy = null;
		}

		// An empty object has none of the section keys, so fromJson does not recreate the DALI or
		// energy sections.
		fromJson(new JSONObject());
	}

	@Override
	public void setChanged(boolean value)
	{
		super.setChanged(value);

		if (dali != null)
		{
			dali.setChanged(value);
		}

		if (energy != null)
		{
			energy.setChanged(value);
		}
	}
}

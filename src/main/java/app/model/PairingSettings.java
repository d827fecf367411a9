/*
 * Pairing options whose defaults are set where the fields are declared. toJson writes one key per
 * field. fromJson starts from a new default instance, so any key that is absent keeps its default.
 * equals compares every field except revision.
 */
package app.model;

import app.util.CasaLog;
import org.json.JSONException;
import org.json.JSONObject;

public class PairingSettings
{
	public int revision = 1;
	public int payloadSize = 145;
	public float saturation = 60.0f;
	public boolean allowUnpair = true;
	public boolean allowFlickUnpair = true;
	public boolean allowAdminUnpair = true;
	public boolean allowUpdates = true;
	public boolean alwaysVisible = true;
	public int visibilityTime = 15;

	public JSONObject toJson()
	{
		JSONObject settings = new JSONObject();

		try
		{
			settings.put("revision", revision);
			settings.put("payloadSize", payloadSize);
			settings.put("saturation", saturation);
			settings.put("allowUnpair", allowUnpair);
			settings.put("allowFlickUnpair", allowFlickUnpair);
			settings.put("allowAdminUnpair", allowAdminUnpair);
			settings.put("allowUpdates", allowUpdates);
			settings.put("alwaysVisible", alwaysVisible);
			settings.put("visibilityTime", visibilityTime);
		}
		catch (JSONException e)
		{
			// On failure, the partly filled object is returned.
			CasaLog.error(this + " export: " + e, e);
		}

		return settings;
	}

	/**
	 * Null JSON gives null; missing keys keep the defaults.
	 */
	public static PairingSettings fromJson(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		PairingSettings settings = new PairingSettings();
		settings.revision = json.optInt("revision", settings.revision);
		settings.payloadSize = json.optInt("payloadSize", settings.payloadSize);
		// optDouble returns a double, which is narrowed to float here.
		settings.saturation = (float) json.optDouble("saturation", settings.saturation);
		settings.allowUnpair = json.optBoolean("allowUnpair", settings.allowUnpair);
		settings.allowFlickUnpair = json.optBoolean("allowFlickUnpair", settings.allowFlickUnpair);
		settings.allowAdminUnpair = json.optBoolean("allowAdminUnpair", settings.allowAdminUnpair);
		settings.allowUpdates = json.optBoolean("allowUpdates", settings.allowUpdates);
		settings.alwaysVisible = json.optBoolean("alwaysVisible", settings.alwaysVisible);
		settings.visibilityTime = json.optInt("visibilityTime", settings.visibilityTime);
		return settings;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (!(obj instanceof PairingSettings))
		{
			return false;
		}
		else
		{
			PairingSettings other = (PairingSettings) obj;

			// Revision is left out of the comparison, so settings that differ only in revision,
			// such as 1 and 2, compare equal.
			return !(saturation != other.saturation ||
				payloadSize != other.payloadSize ||
				allowUnpair != other.allowUnpair ||
				allowFlickUnpair != other.allowFlickUnpair ||
				allowAdminUnpair != other.allowAdminUnpair ||
				allowUpdates != other.allowUpdates ||
				alwaysVisible != other.alwaysVisible ||
				visibilityTime != other.visibilityTime);
		}
	}
}

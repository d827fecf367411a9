/*
 * Colour stored as hue and saturation fractions, which can be exported as JSON or turned into an
 * opaque Android colour at full value.
 */
package app.model;

import android.graphics.Color;

import app.log.format.LogMessages;
import veldenia.ambi.model.Domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Paint2
{
	public final Domain domain;

	public float hue;
	public float saturation;

	public int toColor()
	{
		// Hue is a fraction from 0 to 1 scaled to degrees; for example, 0.5 gives 180°, which is
		// cyan at saturation 1.
		return Color.HSVToColor(255, new float[]{hue * 360.0f, saturation, 1.0f});
	}

	public Paint2(Domain domain)
	{
		this.domain = domain;
	}

	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("hue", hue);
			json.put("sat", saturation);
		}
		catch (JSONException e)
		{
			LogMessages.logJsonError("Paint.export ", e, e);
		}

		return json;
	}
}

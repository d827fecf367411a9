/*
 * Attributes record for energy readings. fromJson lets the base class read its part, then stores
 * each of the three ENERGY_KEYS present in the object as a double through putValue. A null object
 * is ignored, and timeKey and tsKey give the energy key names to the base.
 */
package app.model;

import org.json.JSONObject;

public class EnergyLog extends Attributes {
    public static final String[] ENERGY_KEYS = {"energy_total", "output_power", "output_power_p"};

    @Override
    public void fromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        super.fromJson(object);
        for (String key : ENERGY_KEYS) {
            if (object.has(key)) {
                putValue(object.optDouble(key), key);
            }
        }
    }

    @Override
    public String timeKey() {
        return "energy_time";
    }

    @Override
    public String tsKey() {
        return "energy_ts";
    }

    public EnergyLog(String name) {
        super(name);
    }
}

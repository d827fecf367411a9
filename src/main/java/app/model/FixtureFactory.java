/*
 * Returns a fixture-type description (SensorState) for a numeric type. The lookup tries the domain
 * first, then a static cache, and otherwise builds one from bundled demo resources and caches it.
 * Demo JSON comes from a raw resource named after the type, with a fallback to the generic
 * demo_device resource. The lamp image comes from a drawable named after the type. clearFixtures
 * disposes every cached entry and empties the cache.
 */
package app.model;

import android.content.res.Resources;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

import app.util.CasaLog;
import app.util.Utils;

public final class FixtureFactory {

    /**
     * Static, so the cache outlives any single Casa and is shared by all callers until
     * clearFixtures runs.
     */
    public static final Collection<SensorState> fixtures = new ArrayList<>();

	public static SensorState getFixture(int type, Casa casa) {
        SensorState fixt1;

        fixt1 = casa.domain.findFixtureType(String.valueOf(type));
        if (fixt1 != null) {
            return fixt1;
        }

        for(SensorState fixt2 : fixtures) {
            if(fixt2.type == type) {
                return fixt2;
            }
        }

        fixt1 = new SensorState(casa, type);
        fixtures.add(fixt1);

		Resources rs = casa.getResources();
		String pn = "veldenia.tridonic";

		int id = rs.getIdentifier("demo_device_" + type, "raw", pn);
		// getIdentifier returns 0 when no type-specific resource exists, so in that case the
		// generic demo is loaded straight away.
		JSONObject jo = loadDemoJson(casa, id > 0 ? id : R.raw.demo_device);

		if (jo != null) {
            fixt1.fromJson(jo);
		} else if (id > 0 && (jo = loadDemoJson(casa, R.raw.demo_device)) != null) {
            fixt1.fromJson(jo);
		}

        // Set after fromJson so the loaded JSON cannot override the requested type or the loaded
        // status.
        fixt1.type = type;
        fixt1.status = FixtureStatus.FixtureStatusLoaded;

		int lampId = rs.getIdentifier("demo_lamp" + type, "drawable", pn);

		// With no matching drawable lampId is 0, and openRawResource then throws. The error is
		// logged and the fixture is still returned, just without an image.
		try {
			InputStream in = rs.openRawResource(lampId);
			byte[] data = Utils.readAll(in);
            fixt1.loadImage(data, false);
			CasaLog.info("buildFixture " + type + " lid=" + lampId + " did=" + id + " in=" + in + " dataLength=" + data.length);
		} catch (Exception e) {
			CasaLog.error("buildFixture type=" + type + " e=" + e, e);
		}
        return fixt1;
	}

	/**
	 * Returns null when demos are disabled, when reading or parsing the resource fails for any
	 * reason, or when the parsed object has no keys.
	 */
	public static JSONObject loadDemoJson(Casa casa, int id) {
		if (casa.domain.demoDisabled) {
			return null;
		}
		try {
			Resources rs = casa.getResources();
			byte[] data = Utils.readAll(rs.openRawResource(id));
			JSONObject jo = new JSONObject(new String(data, StandardCharsets.UTF_8));
			if (jo.length() > 0) {
				return jo;
			}
		} catch (Exception ignored) {
		}
		return null;
	}

    public static void clearFixtures() {
        for (SensorState fixture : fixtures) {
            fixture.dispose();
        }
        fixtures.clear();
    }
}

/*
 * Applies a batch of unit updates: for each entry, it decodes the hex state and sets it on the
 * unit together with the scene looked up by its scene id.
 */
package app.gateway.wire;

import app.model.BitState;
import app.model.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUnitsTask implements Runnable {
	public final BackendGateway backend;
	/**
	 * Array length captured when the handler queued the task.
	 */
	public final int count;
	public final JSONArray units;

	public UpdateUnitsTask(BackendGateway backend2, int i, JSONArray jSONArray) {
		this.backend = backend2;
		this.count = i;
		this.units = jSONArray;
	}

	@Override
	public void run() {
		for (int i = 0; i < this.count; i++) {
			JSONObject optJSONObject = this.units.optJSONObject(i);
			// Entries that are not objects, and unknown unit ids, are skipped without stopping the
			// batch.
			if (optJSONObject != null) {
				Unit unit = this.backend.network.getUnit(optJSONObject.optInt("unit", 0));
				if (unit != null) {
					unit.setState(BitState.fromHex(optJSONObject.optString("state", null)), this.backend.network.findSceneById(optJSONObject.optInt("scene", 0)));
				}
			}
		}
	}
}

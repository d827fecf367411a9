/*
 * Flushes the sensor changes collected on a ForeignGatewayWire, sending them as {"data": [...]}
 * under the data method.
 */
package app.gateway.wire;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CasaLog;

public final class SensorChangesTask implements Runnable {

	public final ForeignGatewayWire backend;

	@Override
	public final void run() {
		JSONObject jSONObject;
		ForeignGatewayWire foreignGatewayWire = this.backend;
		JSONArray jSONArray = foreignGatewayWire.sensorChanges;
		// Nothing is sent when there is no wire or the batch is empty.
		if (foreignGatewayWire.wire != null && jSONArray != null && jSONArray.length() != 0) {
			JSONObject jSONObject2 = new JSONObject();
			try {
				jSONObject2.put("data", jSONArray);
				jSONObject = jSONObject2;
			} catch (JSONException e) {
				CasaLog.error(foreignGatewayWire + " sendSensorChanges " + e, e);
				foreignGatewayWire.sensorChanges = null;
				return;
			}
			foreignGatewayWire.wire.send("data", jSONObject);
		}
		// The pending array is cleared on every path, so changes gathered while no wire is open
		// are dropped rather than kept for later.
		foreignGatewayWire.sensorChanges = null;
	}

	public SensorChangesTask(ForeignGatewayWire backend) {
		this.backend = backend;
	}
}

/*
 * Handles updateUnits by handing the units array to an UpdateUnitsTask run through runOnUiThread,
 * so unit states change on that thread.
 */
package app.gateway.wire;

import org.json.JSONArray;

public final class UpdateUnitsHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		int length;
		BackendGateway gateway = this.gateway;
		if (message.payload != null) {
			JSONArray optJSONArray = message.payload.optJSONArray("units");
			// A missing or empty array schedules nothing.
			if (optJSONArray != null && (length = optJSONArray.length()) > 0) {
				gateway.network.domain.casa.runOnUiThread(new UpdateUnitsTask(gateway, length, optJSONArray));
			}
		}
	}

	public UpdateUnitsHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

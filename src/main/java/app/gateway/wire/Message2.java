/*
 * Wire message whose whole content lives in a JSON payload. Its accessors read typed fields with
 * defaults, and setMethod writes the method name that BackendGateway dispatches on.
 */
package app.gateway.wire;

import app.model.Cell;
import app.model.Network;
import app.model.Scene2;
import app.model.Unit;
import app.model.ValueControl;
import app.log.format.LogMessages;
import app.util.CasaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Message2 {
	public JSONObject payload = new JSONObject();

	/**
	 * A missing group id reads as 0; when no group is found, the network itself is returned as the
	 * target.
	 */
	public ValueControl resolveGroup(Network network) {
		Cell group = null;
		if (payload != null) {
			int groupId = payload.optInt("group", 0);
			group = network.getGroup(groupId);
		}
		return (group != null) ? group : network;
	}

	/**
	 * A missing level reads as 0.
	 */
	public float getLevel() {
		return (payload != null) ? (float) payload.optDouble("level", 0.0) : 0.0f;
	}

	public Scene2 getScene(Network network) {
		if (payload != null) {
			int sceneId = payload.optInt("scene", 0);
			return network.findSceneById(sceneId);
		}
		return null;
	}

	/**
	 * A null method leaves the payload unchanged.
	 */
	public void setMethod(String method) {
		if (method != null) {
			try {
				payload.put("method", method);
			} catch (JSONException e) {
				CasaLog.error(this + " setMethod: " + e, e);
			}
		}
	}

	public Unit getUnit(Network network) {
		if (payload != null) {
			int unitId = payload.optInt("unit", 0);
			return network.getUnit(unitId);
		}
		return null;
	}

	@Override
	public String toString() {
		return LogMessages.newBuilder("Telegram: payload=").append(payload).toString();
	}
}

/*
 * Handles getLuminaires by replying with getLuminairesResponse, whose "result" array lists each
 * luminaire unit of the network with its id, name and fixture type.
 */
package app.gateway.wire;

import app.model.Cell;
import app.model.Unit;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetLuminairesHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		BackendGateway gateway = this.gateway;
		JSONArray jSONArray = new JSONArray();
		JSONObject jSONObject = new JSONObject();
		try {
			Iterator<Unit> it = gateway.network.getUnits().iterator();
			while (it.hasNext()) {
				Unit next = it.next();
				if (next.isLuminaire()) {
					JSONObject jSONObject2 = new JSONObject();
					jSONObject2.put("id", next.id);
					jSONObject2.put("name", next.name());
					jSONObject2.put("type", next.fixtureId);
					// Group fields are added only for a positive group id that resolves to a
					// group, so ungrouped units and ids with no matching group carry no group
					// keys.
					if (next.groupId > 0) {
						Cell group = gateway.network.getGroup(next.groupId);
						if (group != null) {
							jSONObject2.put("group", next.groupId);
							jSONObject2.put("groupName", group.name);
						}
					}
					jSONArray.put(jSONObject2);
				}
			}
			// If any put fails, the exception is swallowed and the reply is still sent, possibly
			// without the result array.
			jSONObject.put("result", jSONArray);
		} catch (JSONException unused) {
		}
		if (gateway.wire != null) {
			gateway.wire.send("getLuminairesResponse", jSONObject);
		}
	}

	public GetLuminairesHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

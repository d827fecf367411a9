/*
 * Handles getScenes by replying with getScenesResponse, which holds a "result" array of scene
 * JSON.
 */
package app.gateway.wire;

import app.model.Scene2;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetScenesHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		BackendGateway gateway = this.gateway;
		JSONArray jSONArray = new JSONArray();
		JSONObject jSONObject = new JSONObject();
		try {
			Iterator<Scene2> it = gateway.network.getScenes().iterator();
			while (it.hasNext()) {
				Scene2 scene = it.next();
				// Only scenes whose siteSceneId is 0 are listed; all others are left out.
				if (scene.siteSceneId == 0) {
					jSONArray.put(scene.toJson(false));
				}
			}
			// JSON failures are swallowed, and the reply then goes out without the result array.
			jSONObject.put("result", jSONArray);
		} catch (JSONException unused) {
		}
		if (gateway.wire != null) {
			gateway.wire.send("getScenesResponse", jSONObject);
		}
	}

	public GetScenesHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

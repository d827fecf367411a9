/*
 * Handles createScene. It builds a RegularScene from the payload's name, icon, color and members,
 * then attaches it to the network. It replies with createSceneResponse, which carries the
 * request's ref plus either the new scene id or an error text.
 */
package app.gateway.wire;

import app.model.BitState;
import app.model.Network;
import app.model.RegularScene;
import app.model.SceneMember;
import app.model.Unit;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreateSceneHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		BackendGateway gateway = this.gateway;
		String name = message.payload.optString("name", null);
		JSONArray members = message.payload.optJSONArray("members");
		String ref = message.payload.optString("ref", null);
		// Without a ref, no scene is created and no reply is sent.
		if (ref != null) {
			int icon = message.payload.optInt("icon");
			int color = message.payload.optInt("color");
			JSONObject jSONObject = new JSONObject();
			try {
				jSONObject.put("ref", ref);
			} catch (JSONException unused) {
			}
			String error = null;
			if (!gateway.network.canModify()) {
				error = "Cannot modify network";
			} else {
				// Checks run in order: modify permission, then name, then members; the first one
				// that fails becomes the only error in the reply.
				if (name == null) {
					error = "Missing name";
				} else if (members != null) {
					Network network = gateway.network;
					RegularScene regularScene = new RegularScene(network, network.domain);
					if (!Objects.equals(name, regularScene.name)) {
						regularScene.name = name;
					}
					// Only icon values below 20 are applied; any other value keeps the scene's
					// default icon.
					if (icon < 20 && icon != regularScene.icon) {
						regularScene.icon = icon;
					}
					// A missing or non-positive color leaves the mode unchanged, since optInt
					// reads a missing color as 0.
					if (color > 0) {
						regularScene.setMode(color);
					}
					int length = members.length();
					for (int i = 0; i < length; i++) {
						JSONObject jSONObject2 = members.optJSONObject(i);
						if (jSONObject2 != null) {
							Unit unit = gateway.network.getUnit(jSONObject2.optInt("unit"));
							BitState fromHex = BitState.fromHex(jSONObject2.optString("state", null));
							// Members with an unknown unit id or an empty decoded state are
							// skipped; the scene is still created even if no members remain.
							if (unit != null && fromHex.size > 0) {
								regularScene.addMember(new SceneMember(unit, fromHex));
							}
						}
					}
					gateway.network.attachScene(regularScene, 0, true);
					try {
						jSONObject.put("scene", regularScene.sceneId);
					} catch (JSONException unused2) {
					}
				} else {
					error = "Invalid members array";
				}
			}
			if (error != null) {
				try {
					jSONObject.put("error", error);
				} catch (JSONException unused3) {
				}
			}
			if (gateway.wire != null) {
				gateway.wire.send("createSceneResponse", jSONObject);
			}
		}
	}

	public CreateSceneHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}

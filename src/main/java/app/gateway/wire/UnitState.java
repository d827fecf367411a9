/*
 * Snapshot of the unit fields reported to the backend. It is compared by value, so BackendGateway
 * can skip units whose reported state has not changed, and it is serialized as the unitChanged
 * payload.
 */
package app.gateway.wire;

import app.model.BitState;
import app.model.FixtureOwner;
import app.model.Unit;
import app.util.CasaLog;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitState {
	public int unitId;
	public BitState state;
	public int scene;
	public boolean online;
	public boolean on;
	public int priority;
	public int condition;

	public UnitState(Unit u) {
		this.unitId = u.id;
		this.state = u.getState();
		this.scene = u.sceneId;
		this.online = u.online;
		this.on = u.on;
		this.priority = u.priority;
		this.condition = u.condition;
	}

	/**
	 * All seven fields take part; state is compared with Objects.equals, so two null states count
	 * as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof UnitState) {
			UnitState other = (UnitState) obj;
			return (this.unitId == other.unitId && Objects.equals(this.state, other.state) && this.scene == other.scene
					&& this.online == other.online && this.on == other.on && this.priority == other.priority
					&& this.condition == other.condition);
		}
		return false;
	}

	/**
	 * The owner's details are added only when an owner is passed, which unitChanged does only for
	 * units that are dirty and online.
	 */
	public JSONObject toJson(FixtureOwner fixtureOwner) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("unit", this.unitId);
			// A null state leaves out the state key rather than writing null.
			if (this.state != null) {
				jsonObject.put("state", this.state.toHex());
			}
			jsonObject.put("scene", this.scene);
			jsonObject.put("online", this.online);
			jsonObject.put("on", this.on);
			jsonObject.put("priority", this.priority);
			jsonObject.put("condition", this.condition);
			if (fixtureOwner != null) {
				jsonObject.put("details", fixtureOwner.getDetails());
			}
		} catch (JSONException e) {
			// A JSON error is logged, and the fields written so far are still returned.
			CasaLog.error(this + " asPayload " + e, e);
		}
		return jsonObject;
	}
}

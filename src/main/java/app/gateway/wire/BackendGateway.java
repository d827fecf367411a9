/*
 * Connects a Network to a backend wire opened through CloudStream. open() creates the wire and
 * registers this object for model events, and close() tears both down. Incoming messages are
 * routed by their "method" field to a Handler2 in the handlers map, and each handler acts on the
 * network. In the other direction, unit and parameter changes are pushed out as unitChanged and
 * parameterChanged messages. unitStates caches the last UnitState sent per unit id so unchanged
 * units are not resent; it is cleared on close and when the wire reports it opened, which forces a
 * full resend.
 */
package app.gateway.wire;

import android.util.SparseArray;

import app.model.FixtureOwner;
import app.model.Network;
import app.model.Parameter2;
import app.model.Unit;
import app.log.format.LogMessages;
import app.ui.handlers.NetworkListener;
import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendGateway extends NetworkListener implements WireListener {
	public final Casa app;
	public CloudStream cloudStream;
	public final Network network;
	/**
	 * Last UnitState sent for each unit id; unitChanged compares against it to skip duplicates.
	 */
	public final SparseArray<UnitState> unitStates;
	/**
	 * Maps each wire method name to its handler; filled once in the constructor, and any method
	 * not listed is ignored.
	 */
	public final HashMap<String, Handler2> handlers;
	public Wire wire;

	public interface Handler2 {
		void handle(Message2 message);
	}

	public BackendGateway(Network network, CloudStream cloudStream) {
		this.network = network;
		this.app = network.domain.casa;
		this.cloudStream = cloudStream;
		this.unitStates = new SparseArray<>();
		this.handlers = new HashMap<>();
		this.handlers.put("clearOverheat", new ClearOverheatHandler(this));
		this.handlers.put("updateLevel", new LastLevelHandler(this));
		this.handlers.put("updateColor", new ColorHandler(this));
		this.handlers.put("updateTemp", new TempHandler(this));
		this.handlers.put("updateVertical", new VerticalHandler(this));
		this.handlers.put("updateWhite", new SetWhiteHandler(this));
		this.handlers.put("updateWhiteColorBalance", new WhiteBalanceHandler(this));
		this.handlers.put("updateScene", new SceneLevelHandler(this));
		this.handlers.put("updateUnit", new UpdateUnitHandler(this));
		this.handlers.put("updateUnits", new UpdateUnitsHandler(this));
		this.handlers.put("setPhysicalLevel", new PhysicalLevelHandler(this));
		this.handlers.put("networkUpdated", new NetworkUpdatedHandler(this));
		this.handlers.put("getParameter", new GetParameterHandler(this));
		this.handlers.put("getSensor", new GetSensorHandler(this));
		this.handlers.put("resumeAutomation", new ResumeAutomationHandler(this));
		this.handlers.put("activatePulse", new PulseHandler(this));
		this.handlers.put("activateTimers", new ActivateTimersHandler(this));
		this.handlers.put("createScene", new CreateSceneHandler(this));
		this.handlers.put("deleteScene", new DeleteSceneHandler(this));
		this.handlers.put("getLuminaires", new GetLuminairesHandler(this));
		this.handlers.put("getScenes", new GetScenesHandler(this));
	}

	public void open() {
		// Does nothing if a wire already exists, there is no CloudStream, or the network has no id
		// yet, so repeated calls open at most one wire.
		if (this.wire == null && this.cloudStream != null && this.network.id != null) {
			LogMessages.logBuilder(new StringBuilder().append(this).append(" open "), this.network.name);
			this.wire = this.cloudStream.openWire(this.network, WireType.WireTypeBackend);
			// The listener is attached right after openWire returns; both incoming messages and
			// the onWireOpened callback reach this object only through it.
			this.wire.listener = this;
			EventDispatcher eventDispatcher = this.network.dispatcher;
			if (eventDispatcher != null) {
				eventDispatcher.addListener(this, null, -1L);
			}
		}
	}

	public void close() {
		// Acts only while a wire is held; clearing unitStates means the next opened wire resends
		// every unit.
		if (this.wire != null) {
			LogMessages.logBuilder(new StringBuilder().append(this).append(" close "), this.network.name);
			this.network.removeListener(this);
			this.wire.close();
			this.wire = null;
			this.unitStates.clear();
		}
	}

	@Override
	public void onMessage(Message2 message2, Wire wire2) {
		if (message2 != null) {
			// Payloads whose method string has no handler, or that lack one, give a null handler
			// and are dropped without logging.
			Handler2 handler2 = this.handlers.get(message2.payload.optString("method", null));
			if (handler2 != null) {
				CasaLog.info(this + " received " + message2);
				handler2.handle(message2);
			}
		}
	}

	@Override
	public void unitChanged(Unit unit) {
		if (this.wire != null && unit != null && unit.network == this.network) {
			UnitState uS = new UnitState(unit);
			FixtureOwner owner = unit.getFixtureOwner();
			boolean z = true;
			// z2 means the owner has unsaved back-end data. The owner is kept only when that data
			// exists and the unit is online, and in that case its details travel with the message.
			boolean z2 = owner != null && owner.dirty;
			// Pending back-end data is only sent for online units
			if (!(z2 && unit.online)) {
				owner = null;
			}
			// z becomes false when the new snapshot equals the cached one. Example: an unchanged
			// unit with a clean owner sends nothing, while an unchanged unit whose owner is dirty
			// and online still sends, with details, and then commits.
			if (!uS.equals(this.unitStates.get(uS.unitId))) {
				this.unitStates.put(uS.unitId, uS);
			} else {
				z = false;
			}
			if (z || owner != null) {
				this.wire.send("unitChanged", uS.toJson(owner));
				if (z2 && owner != null) {
					// The commit goes through Utils.postDelayed with zero delay, after the details
					// have already been sent.
					Utils.postDelayed(this.app, new CommitTask(owner), 0);
				}
			}
		}
	}

	@Override
	public void parameterValueChanged(Parameter2 parameter) {
		Unit unit = parameter.unit;
		// Parameters of units on other networks, or any change while no wire is open, are not
		// forwarded.
		if (this.wire != null && unit.network == this.network) {
			JSONObject jSONObject = new JSONObject();
			try {
				jSONObject.put("unit", unit.id);
				jSONObject.put("tag", parameter.tag);
				jSONObject.put("value", parameter.value);
			} catch (JSONException e) {
				// A JSON failure is logged and nothing is sent.
				CasaLog.error(this + " parameterValueChanged: " + e, e);
				return;
			}
			this.wire.send("parameterChanged", jSONObject);
		}
	}

	@Override
	public void onWireOpened(Wire wire2) {
		// Callbacks for any wire other than the current one are ignored.
		if (wire2 == this.wire) {
			// Clearing the cache makes unitChanged treat every unit as changed, so the whole
			// network is sent on the new wire.
			this.unitStates.clear();
			Iterator<Unit> it = this.network.getUnits().iterator();
			while (it.hasNext()) {
				Unit next = it.next();
				FixtureOwner owner = next.getFixtureOwner();
				if (owner != null) {
					// Each owner is refreshed before its unit is sent.
					owner.refresh(false, true);
				}
				unitChanged(next);
			}
		}
	}

	@Override
	public String toString() {
		return "BackendGateway: ";
	}
}

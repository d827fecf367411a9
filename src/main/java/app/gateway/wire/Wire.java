/*
 * One logical channel for a network, carried over a CloudStream. Every outgoing message is stamped
 * with this wire's id and a method name and handed to the stream, and incoming messages reach the
 * registered WireListener through dispatch. sendOpen announces the wire with its session data and
 * then fires onWireOpened. close sends a close message once and removes the wire from the stream.
 */
package app.gateway.wire;

import veldenia.ambi.gateway.remote.CloudStream;

import app.model.Network;
import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Wire {
	public final CloudStream cloudStream;
	public final Network network;
	public WireListener listener;
	/**
	 * Starts at 0 and is copied into every payload sent, including open and close.
	 */
	public int wireId;
	public final WireType wireType;
	public boolean wireOpen;

	public Wire(CloudStream cloudStream, Network network, WireType wireType) {
		this.cloudStream = cloudStream;
		this.network = network;
		this.wireType = wireType;
		this.wireId = 0;
		this.wireOpen = true;
	}

	public void close() {
		// wireOpen makes close run only once; later calls do nothing.
		if (this.wireOpen) {
			this.wireOpen = false;
			// The close message is sent before the wire is removed from the stream's list.
			sendClose();
			CloudStream stream = this.cloudStream;
			CasaLog.info(stream + " closeWire " + this);
			stream.wires.remove(this);
			stream.lastWireClose = System.currentTimeMillis();
		}
	}

	public void sendClose() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("wire", this.wireId);
			send("close", jsonObject);
		} catch (JSONException e) {
			CasaLog.error(this + " sendClose: " + e, e);
		}
	}

	public void sendOpen(String token) {
		JSONObject jsonObject = new JSONObject();
		CasaLog.info(this + " sendOpen token=" + token);
		try {
			jsonObject.put("wire", this.wireId);
			String networkSession = this.network.session;
			// Null sessions are sent as empty strings.
			if (networkSession == null) {
				networkSession = "";
			}
			jsonObject.put("session", networkSession);
			String session = this.network.getUserSession();
			if (session == null) {
				session = "";
			}
			jsonObject.put("userSession", session);
			// The type is sent as the enum ordinal, so WireTypeBackend goes out as 0 and
			// WireTypeFrontend as 1.
			jsonObject.put("type", this.wireType.ordinal());
			jsonObject.put("token", token);
			jsonObject.put("id", this.network.id);
		} catch (JSONException e) {
			CasaLog.error(this + " sendOpen: " + e, e);
			return;
		}
		send("open", jsonObject);
		// The listener gets onWireOpened right after the open message is handed to the stream; a
		// JSON failure above returns before this point, so no callback fires.
		if (this.listener != null) {
			this.listener.onWireOpened(this);
		}
	}

	public void send(String str, JSONObject jSONObject) {
		Message2 message = new Message2();
		if (jSONObject != null) {
			// The caller's object becomes the payload itself, so it gains the wire and method
			// keys; a null argument gets a fresh empty object instead.
			message.payload = jSONObject;
		}
		int i = this.wireId;
		try {
			message.payload.put("wire", i);
		} catch (JSONException e) {
			CasaLog.error(message + " setWire: " + e, e);
		}
		message.setMethod(str);
		this.cloudStream.send(message);
	}

	@Override
	public String toString() {
		return LogMessages.newBuilder("wireid=").append(this.wireId).append(" opened=").append(this.wireOpen)
				.append(" type=").append(this.wireType).append(" network=").append(this.network.name).toString();
	}

	public void dispatch(Message2 message) {
		// Messages that arrive while no listener is set are dropped.
		if (this.listener != null) {
			this.listener.onMessage(message, this);
		}
	}
}

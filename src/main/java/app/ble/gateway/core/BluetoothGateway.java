/*
 * Connects a network's units to one Bluetooth connection. recordUpdate queues unit state changes
 * in pendingUpdates, and flushStateChanges later drains them into command packets for the state
 * characteristic on the connector's handler thread. onConnect runs the connection check: it drops
 * a stalled connect, holds back while config uploads or crash reports are queued, or queues a
 * notify-enable action, and then updates each unit's updating flag. sendTime writes the current
 * time, the UTC offset and the next daylight-saving transition to the command characteristic.
 * onPause and onDisconnect reset the connection, and several hooks here have empty bodies.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.core.Device;
import app.core.DeviceListenerAdapter;
import app.core.GatewayState;
import app.gateway.wire.Message2;

import app.model.AccessRole;
import app.model.BeaconTxPower;
import app.model.BitState;
import app.model.DateType;
import app.model.EventPoster;
import app.model.Network;
import app.model.Scene2;
import app.model.ScheduleTime;
import app.model.TimeType;
import app.model.Unit;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.ByteReader;
import app.util.ByteWriter;
import app.util.Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothGateway extends DeviceListenerAdapter {
	public final BluetoothConnector connector;
	public final DeviceConnection connection;
	public NetworkConfiguration configuration;
	/**
	 * Set when onConnect queues a notify-enable action and cleared by onPause and onDisconnect, so
	 * later checks queue no second action while it is set.
	 */
	public boolean notifyEnabled;
	/**
	 * Recomputed at the end of each onConnect that reaches the unit loop: true when any unit's
	 * connection is recent, connectable and authorized.
	 */
	public boolean hasAuthorizedDevice;

	/**
	 * The last notify-enable action queued; onConnect finishes it with false before it queues a
	 * replacement.
	 */
	public DeviceAction notifyOperation;
	/**
	 * Target of state packets; while it is null a flush returns before draining, so the updates
	 * stay pending.
	 */
	public BluetoothGattCharacteristic stateCharacteristic;

	@Override
	public List<Unit> getUnits() {
		// Only units with an attached device are kept; a null network gives an empty list, never
		// null.
		List<Unit> u = new ArrayList<>();
		Network net = connection.network;
		if (net != null) {
			for (Unit unit : net.getUnits()) {
				if (unit.device != null) {
					u.add(unit);
				}
			}
		}
		return u;
	}

	@Override
	public void recordUpdate(Unit unit, BitState state, Scene2 detail) {

		// Holds at most one pending entry per unit, matched by identity, so a second update
		// overwrites state and detail in place and only the latest state is sent. A null unit, a
		// null state or a unit without a device is ignored and starts no flush.
		synchronized (pendingUpdates) {
			if (unit != null && state != null && unit.device != null) {
				PendingUpdate change = null;
				for (PendingUpdate t : pendingUpdates) {
					if (t.unit == unit) {
						change = t;
						break;
					}
				}

				if (change != null) {
					change.state = state;
					change.stateDetail = detail;
				} else {
					pendingUpdates.add(new PendingUpdate(unit, state, detail));
				}

				// Only posts a flush; the queue is drained later on the handler thread.
				flushStateChanges();
			}
		}
	}

	public void scheduleRead(Unit unit) {
		if (unit != null) {
			// A read delayed by 1000 ms with onDisc false; a null unit does nothing.
			postNetworkTask(unit.id, false, 1000);
		}
	}

	public void postNetworkTask(final int unitId, final boolean onDisc, final int Millis) {
		// Nothing is posted when there is no network or the network is offline at call time;
		// Millis is the delay before GroupFetchTask runs on the shared poster handler.
		Network n = connection.network;
		if (n != null && n.isOnline()) {
			EventPoster.handler.postDelayed(new GroupFetchTask(this, onDisc, n, unitId), Millis);
		}
	}

	public JSONObject buildDiagnostics() {
		JSONObject json = new JSONObject();
		try {
			json.put("state", connection.connectionState.ordinal());
			json.put("unitID", connection.unitId);

			if (connection.peripheral != null) {
				json.put("peripheral", connection.peripheral + " " + connection.peripheral.getName());
			}

			// Configuration details are left out for demo networks or when none is loaded; a JSON
			// error is logged and the partly filled object is still returned.
			if (connection.network != null && !connection.network.isDemo() && configuration != null) {
				JSONArray ac = configuration.buildDiagnostics();
				json.put("configuration", ac);
			}

		} catch (JSONException e) {
			CasaLog.error(this + " buildDiagnostics " + e, e);
		}
		return json;
	}

	/**
	 * True from the moment a flush is posted until its last step starts, so requests made in
	 * between merge into that one flush.
	 */
	public boolean changing;
	/**
	 * Set in this class only when a full packet is written partway through a batch; the 125 ms
	 * spacing below is measured from it.
	 */
	public long lastFlushTime;

	/**
	 * Does nothing while a flush is already pending or when the connector has no handler. The
	 * runnable goes through the UI thread and back to the handler before it flushes, so it runs
	 * after work already queued on both.
	 */
	public void flushStateChanges() {

		final Handler h = connector.handler;
		if (!changing && h != null) {
			changing = true;

			Runnable f = new Runnable() {
				// 0: hop to the UI thread, 1: back to the handler thread, 2: flush
				private int state = 0;

				@Override
				public void run() {
					LogMessages.logBuilderInt(LogMessages.newBuilder("runflush "), state);
					switch (state) {
					case 0:
						state = 1;
						connector.activity.runOnUiThread(this);
						break;
					case 1:
						state = 2;
						h.post(this);
						break;
					case 2:
						// Cleared before flushing, so updates recorded during this flush schedule
						// a new one.
						changing = false;
						reallyFlushStateChanges();
					}
				}

				private void reallyFlushStateChanges() {
					// Each early return here leaves the pending updates queued for a later flush.
					if (connection.network == null) {
						LogMessages.logBuilder(new StringBuilder().append(BluetoothGateway.this),
								"reallyFlushStateChanges null network");
						return;
					}
					BluetoothGattCharacteristic stateChar = stateCharacteristic;
					if (stateChar == null) {
						LogMessages.logBuilder(new StringBuilder().append(BluetoothGateway.this),
								"reallyFlushStateChanges null m_stateChar");
						return;
					}

					// A secure connection whose role is denied sends nothing, and its queue is
					// left as it is.
					if (connection.isSecure() && connection.getAccessRole() == AccessRole.RoleDenied) {
						return;
					}

					// Everything pending is taken at once; updates recorded after this wait for
					// the next flush.
					List<PendingUpdate> t = drainPendingUpdates();
					CasaLog.info(BluetoothGateway.this + " states " + t.size());

					CommandPacket b = null;
					boolean done = false;
					final long startTime = System.currentTimeMillis();

					if (!t.isEmpty()) {
						b = newPacket(false, 0x06);

						for (PendingUpdate pu : t) {
							// a full packet is sent and the update goes into a fresh one
							if (!canSendState(pu, b)) {
								connection.writePacket(b, stateChar);
								lastFlushTime = startTime;
								b = newPacket(false, 0x06);
								canSendState(pu, b);
							}
							done = true;
						}
					}

					// Also called when nothing was pending, with a null packet and hasStates
					// false; writing the final packet is left to onPacketReady, which is empty in
					// this class.
					onPacketReady(stateChar, b, done, startTime);
				}
			};

			// keep at least 125 ms between flushes
			long elapsed = System.currentTimeMillis() - lastFlushTime;
			// Example: a last flush 50 ms ago gives a delay of 75 ms, and more than 125 ms ago
			// gives an immediate post.
			if (elapsed > 125) {
				h.post(f);
			} else {
				h.postDelayed(f, 125 - elapsed);
			}
		}
	}

	/**
	 * Set by onStop and cleared when sendTime starts.
	 */
	public boolean timeSyncRequested;

	/**
	 * The calendar uses the network's time zone when one is set, else the default zone;
	 * connection.network must be non-null.
	 */
	public void sendTime() {
		timeSyncRequested = false;
		Calendar calendar = Calendar.getInstance();
		TimeZone base = connection.network.timeZone;

		if (base != null) {
			calendar.setTimeZone(base);
		}

		TimeZone localTZ = calendar.getTimeZone();

		int dstChange = 0;
		ScheduleTime st = new ScheduleTime(connection.network.domain.casa);
		st.dateType = DateType.DateTypeDate;
		st.timeType = TimeType.TimeTypeHourMinute;

		if (localTZ.useDaylightTime()) {
			// binary search for the next offset change within about a year, to the minute
			long s = calendar.getTimeInMillis();
			// Rounds down to the whole hour; the window of 31622400000 ms is 366 days.
			s -= (s % 3600000);
			long increment = 31622400000L;

			long start = s;
			long end = s + increment;
			s += increment / 2;
			int offsetStart = localTZ.getOffset(start);

			// start keeps the starting offset and end, once it moves, holds a different one;
			// halving stops at one minute. If nothing changes within the window, end stays at the
			// window's end and dstChange is 0.
			while (end - start > 60000) {

				if (localTZ.getOffset(s) == offsetStart) {
					start = s;
				} else {
					end = s;
				}

				s = (start + end) / 2;
				s -= s % 60000;
			}

			int dto = localTZ.getOffset(end);
			// Example: a shift from +60 to +120 minutes gives (7200000 - 3600000) / 60000 = 60.
			dstChange = (dto - offsetStart) / 60000;

			Date date = new Date(end);
			Calendar time = Calendar.getInstance();
			if (base != null) {
				time.setTimeZone(base);
			}

			time.setTime(date);

			st.year = time.get(Calendar.YEAR);
			st.month = time.get(Calendar.MONTH) + 1;
			st.day = time.get(Calendar.DATE);
			st.hour = time.get(Calendar.HOUR_OF_DAY);
			st.minute = time.get(Calendar.MINUTE);

			// Moves the transition back by dstChange so it is stated in the offset before the
			// change: 03:00 with dstChange 60 becomes 02:00. A result past either midnight leaves
			// hour and minute unchanged.
			int totalMinutes = st.hour * 60 + st.minute;
			totalMinutes += -dstChange;

			if (totalMinutes >= 0 && totalMinutes < 1440) {
				st.hour = totalMinutes / 60;
				st.minute = totalMinutes % 60;
			}
			LogMessages.logBuilderInt(new StringBuilder().append("transition  date=").append(date).append(" time=")
					.append(st).append(" dstChange "), dstChange);
		}
		final byte attChainId = connection.conformant ? (byte) 0x05 : (byte) 0x19;
		CommandPacket b = new CommandPacket(connection, AuthType.AuthTypeVisitor, attChainId, true, 0x06);
		boolean writeOK;

		try {
			if (connection.conformant) {
				b.writeByte(0x07);
			} else {
				b.writeByte(10);
			}
			b.writeShort(calendar.get(Calendar.YEAR));
			b.writeByte(calendar.get(Calendar.MONTH) + 1);
			b.writeByte(calendar.get(Calendar.DATE));
			b.writeByte(calendar.get(Calendar.HOUR_OF_DAY));
			b.writeByte(calendar.get(Calendar.MINUTE));
			b.writeByte(calendar.get(Calendar.SECOND));
			// The offset in effect now, in minutes.
			b.writeShort(localTZ.getOffset(calendar.getTimeInMillis()) / 60000);
			b.writeInt(st.encode());
			b.writeByte(dstChange);

			int offsetA = (int) Utils.toLong(connection.network.offsetA, 0);
			int offsetB = (int) Utils.toLong(connection.network.offsetB, 0);

			// Secure links carry both offsets as 32-bit ints; other links carry them as 24-bit
			// values and append the top byte of offsetA. The sub-second part is in microseconds,
			// and 999 ms gives 999000, which fits in 24 bits.
			if (connection.isSecure()) {
				b.writeInt(offsetA);
				b.writeInt(offsetB);
				b.writeShort(0);
				b.writeInt24(calendar.get(Calendar.MILLISECOND) * 1000);
			} else {
				b.writeInt24(offsetA);
				b.writeInt24(offsetB);
				b.writeShort(0);
				b.writeInt24(calendar.get(Calendar.MILLISECOND) * 1000);
				b.writeByte(offsetA >> 24);
			}
		} catch (IOException e1) {
			CasaLog.error(this + " sendTime " + e1, e1);
		}

		// Writes take the connection's monitor, as the other packet writers in these files do.
		synchronized (connection) {
			writeOK = b.writePacket(
					connection.findCharacteristic(BluetoothConnector.COMMAND_CHARACTERISTIC),
					BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
					connection.getMtu());
		}

		if (writeOK) {
			CasaLog.info(LogMessages.newBuilder("sendTime ")
					.append(Utils.toHex(b.toByteArray2()))
					.toString());
			// timestamps[7] records the time of the last successful time write.
			connection.timestamps[7] = System.currentTimeMillis();
		} else {
			CasaLog.info("sendTime failed");
		}
	}

	public BluetoothGateway(BluetoothConnector c, DeviceConnection g) {
		// The network for the superclass is read from g when the gateway is built, and the
		// connection is linked back to this gateway.
		super(g.network);
		connection = g;
		connection.gateway = this;
		connector = c;
	}

	@Override
	public boolean isOnline() {
		// Online while a peripheral is attached or for 60 s after the connection was last seen;
		// onDisconnect sets lastSeen to 0, so after it only a peripheral counts.
		return connection.peripheral != null || System.currentTimeMillis() - connection.lastSeen < 60000;
	}

	@Override
	public List<Unit> collectUnits() {
		// Narrows getUnits to active, ready units whose device reports itself available.
		List<Unit> ready = new ArrayList<>();
		List<Unit> units = getUnits();
		for (Unit unit : units) {
			if (unit.isActive() && unit.isReady()) {
				Device dev = unit.getDevice();
				if (dev != null && dev.isAvailable()) {
					ready.add(unit);
				}
			}
		}
		return ready;
	}

	@Override
	public void onPause() {
		CasaLog.info(this + " disconnect called: " + notifyEnabled + " char=" + stateCharacteristic);

		// Read before reset: a connection that was connecting keeps its peripheral, and any other
		// state drops it.
		boolean b = connection.connectionState != ConnectionState.ConnectionConnecting;

		connection.reset();
		notifyEnabled = false;

		BluetoothGattCharacteristic stateChar = stateCharacteristic;
		if (stateChar != null) {
			DeviceEvent e = new DeviceEvent(GattEvent.Event_didChangedValueForCharacteristic);
			e.characteristic = stateChar;
			connection.dispatchEvent(e);
		}

		if (b) {
			connection.setPeripheral(null);
		}

		// buildDiagnostics leaves the configuration out until one is set again.
		configuration = null;
	}

	@Override
	public String toString() {
		return String.format("BluetoothGateway(peri=%s, gatt=%s,  state=%s, conformant=%s) ",
				connection.peripheral, connection.gatt, connection.connectionState, connection.conformant);
	}

	@Override
	public void onConnect() {
		GatewayState inactive = GatewayState.GatewayStateInactive;
		Network net = connection.network;
		if (net == null || !net.isAvailable()) {
			gatewayState = inactive;
		} else {
			// The state is set to inactive here without returning, so later steps can overwrite
			// it.
			if (connection.isBusy()) {
				gatewayState = inactive;
			}

			if (!!connection.network.isDemo()) {
				gatewayState = inactive;
				return;
			}

			int signal = connector.getBluetoothState();
			// State 0 gives Disconnected and returns; other values of 1 or less give Inactive and
			// return only while the connector is paused; higher values go on.
			if (signal <= 1) {
				gatewayState = signal == 0 ? GatewayState.GatewayStateDisconnected : inactive;
				if (connector.paused || signal == 0) {
					return;
				}
			}

			BluetoothConnector bc = connector;
			Network network = connection.network;
			boolean online = bc.isOnline();
			// The labelled block lets queued uploads or crash reports end the check early, while
			// onCheck and the unit loop below still run.
			check: {
				if (network != null && !bc.disabled) {
					// The check works on the network's registered Bluetooth gateway, which need
					// not be this instance.
					BluetoothGateway gateway = network.gateway.bluetooth;
					DeviceConnection gatewayConnection;
					if (gateway != null && (gatewayConnection = gateway.connection).peripheral != null) {
						long elapsed;
						// Example: a connect started 15000 ms ago or earlier is dropped through
						// onPause.
						if (gatewayConnection.connectionState == ConnectionState.ConnectionConnecting
								&& (elapsed = System.currentTimeMillis() - gateway.connection.connectStartTime) >= 15000L) {
							gateway.onPause();
							CasaLog.info(bc + " connect timeout " + elapsed);
						} else if (bc.isConnected() && online) {
							CasaLog.info("BluetoothConnector.checkConnectionToNetwork connected");
						} else if (gateway.connection.connectionState == ConnectionState.ConnectionClosed) {
							// pending uploads go first
							synchronized (bc.configUploads) {
								if (online && !bc.configUploads.isEmpty()) {
									CasaLog.info(bc + "configs " + bc.configUploads.size());
									break check;
								}
							}
							synchronized (bc.crashReports) {
								if (online && !bc.crashReports.isEmpty()) {
									CasaLog.info(bc + "crashes " + bc.crashReports.size());
									break check;
								}
							}
							if (!gateway.notifyEnabled) {
								DeviceConnection target = gateway.connection;
								if (target.network != null) {
									// Set before queuing so that repeated checks do not queue a
									// second action.
									gateway.notifyEnabled = true;
									DeviceAction previous = gateway.notifyOperation;
									if (previous != null) {
										target.finishAction(previous, false);
									}
									gateway.gatewayState = GatewayState.GatewayStateConnecting;
									DeviceConnection owner = gateway.connection;
									NotifyEnableOp operation = new NotifyEnableOp(owner, owner);
									gateway.notifyOperation = operation;
									gateway.connection.enqueueAction(operation);
									CasaLog.info(gateway + " enableStateNotify dispatched");
								}
							}
						}
					} else {
						CasaLog.info(bc + " no gateway");
					}
				} else {
					CasaLog.info(bc + "network " + network + " disabled " + bc.disabled);
				}
			}

			onCheck();
			boolean opened = connection.connectionState == ConnectionState.ConnectionOpened;
			if (opened) {
				onWritten();
			}

			// Recent while the connection is opened or changed within the last 3000 ms; otherwise
			// every unit has its updating flag cleared.
			boolean recent = opened || System.currentTimeMillis() - connection.lastChanged < 3000;

			boolean authorized = false;

			for (Unit unit : getUnits()) {
				if (recent) {
					Device dev = unit.getDevice();
					if (!(dev instanceof DeviceConnection)) {
						unit.setUpdating(false);
						continue;
					}
					DeviceConnection deviceConnection = (DeviceConnection) dev;
					if (deviceConnection.isConnectable()) {
						if (deviceConnection.isAuthorized()) {
							authorized = true;
						}

						// A connectable unit with protocol version above 11 turns
						// ClientUpdateNotNeeded into ClientUpdateRequired; other client-update
						// states are left as they are.
						if (deviceConnection.protocolVersion > 11) {
							if (connector.clientUpdate == ClientUpdateState.ClientUpdateNotNeeded) {
								connector.clientUpdate = ClientUpdateState.ClientUpdateRequired;
							}
						}
						// Connectable units keep their updating flag; units whose device is not a
						// DeviceConnection, or is not connectable, have it cleared.
						continue;
					}
				}
				unit.setUpdating(false);
			}

			hasAuthorizedDevice = authorized;
		}
	}

	@Override
	public void onDisconnect() {
		// Goes further than onPause: each unit is detached with setDevice(null), and with no
		// peripheral and lastSeen at 0, isOnline returns false.
		onPause();

		List<Unit> units = getUnits();
		for (Unit unit : units) {
			unit.setDevice(null);
			unit.setUpdating(false);
		}

		connection.lastSeen = 0;
		connection.peripheral = null;
		connection.pendingGatt = null;
		connection.connectionState = ConnectionState.ConnectionClosed;
		notifyEnabled = false;
		gatewayState = GatewayState.GatewayStateInactive;
	}

	public GatewayState gatewayState = GatewayState.GatewayStateInactive;

	public void onCheck() {

	}

	public void onWritten() {
	}

	/**
	 * A unit id the network does not know: the network is loaded again.
	 */
	public void onStateChange(int unitId) {
		CasaLog.info(this + " unknown unit " + unitId);
		Network n = connection.network;
		if (n != null) {
			n.refresh();
		}
	}

	public void deleteNode(int unitId) {
	}

	public void identifyInput(Marker callback) {
	}

	public void onReset() {
	}

	public void onPower(boolean on) {
	}

	public void onCommand(int command) {
	}

	public void onConnected() {
	}

	public static void dumpLog(ByteReader r) throws IOException {
		// Reads every byte still available and logs it as UTF-8 text with a BTLOG prefix.
		byte[] buf = new byte[r.available()];
		r.readFully(buf);
		LogMessages.logBuilder(new StringBuilder().append("BTLOG: "), new String(buf, StandardCharsets.UTF_8));
	}

	public void onMessage(Message2 msg) {
	}

	public void onIncomingData(ByteReader b) {
	}

	public void readIncomingState(ByteReader b) throws IOException {
		// In this class it only logs the buffer as hex and reads nothing from b.
		CasaLog.info(LogMessages.newBuilder("wrong readIncomingState ")
				.append(Utils.toHex(b.getBuffer()))
				.toString());
	}

	public void onDevicePacket(BeaconTxPower tx, Unit unit, int flags) {

	}

	@Override
	public void onStart() {
		// Starting resets the connection the same way a pause does.
		onPause();
	}

	@Override
	public void onStop() {
		// Marks the clock to be sent again; sendTime clears the flag.
		timeSyncRequested = true;
	}

	@Override
	public void applyUpdates(List<PendingUpdate> pendingUpdates) {
		// recordUpdate takes the same monitor again, which Java allows; the extra flush
		// requests it triggers are absorbed by the changing flag
		synchronized (this.pendingUpdates) {
			for (PendingUpdate upd : pendingUpdates) {
				recordUpdate(upd.unit, upd.state, upd.stateDetail);
			}
		}
		flushStateChanges();
	}

	public boolean canSendState(PendingUpdate target, ByteWriter writer) {
		// Always true in this class, so a flush here never splits packets.
		return true;
	}

	public void onPacketReady(BluetoothGattCharacteristic m_stateChar, CommandPacket b, boolean hasStates, long time) {
	}

	public void onReady() {
	}

	public CommandPacket newPacket(final boolean sign, int cmd) {
		// The payload limit is the MTU minus 3; sign selects manager authentication, otherwise
		// visitor.
		CommandPacket packet = new CommandPacket(connection, sign ? AuthType.AuthTypeManager : AuthType.AuthTypeVisitor, connection.getMtu() - 3, false, cmd);
		return packet;
	}

	public void onEnableNotify(StateCallback callback) {
	}
}

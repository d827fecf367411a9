package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.core.Gateway;
import app.log.format.LogMessages;
import app.model.Measurement;
import app.model.DeviceLabels;
import app.model.FixtureOwner;
import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DALI bus of a unit: keeps track of the devices seen on it and
 * queues the I/O requests to them.
 */

public class DaliBus extends Measurement {

	/**
	 * Owner of the unit this bus belongs to
	 */
	public final FixtureOwner host;

	/** -- All devices seen on this bus, keyed by serial ("SERIAL.[...]") or by address ("DALI.[...]"). */
	public final HashMap<String, DaliDevice> devicesByKey;

	/**
	 * Typed array for toArray.
	 */
	public static final DaliDevice[] EMPTY_DEVICES = {};

	/**
	 * true while request I/O is in progress
	 */
	public boolean ioActive;

	/**
	 * Head of the queue of chained requests
	 */
	public DaliRequest activeRequest;

	public boolean ioFault;

	/**
	 * Returns a new list sorted by address; callers may change it.
	 */
	public List<DaliDevice> getAddressedDevices() {
		ArrayList<DaliDevice> result = new ArrayList<>();
		for (DaliDevice bd : getDeviceList()) {
			if (bd.isAddressable())
				result.add(bd);
		}
		DaliDevice[] sortedByAddress = result.toArray(EMPTY_DEVICES);
		Arrays.sort(sortedByAddress, AddressComparator.INSTANCE);
		return new ArrayList<>(Arrays.asList(sortedByAddress));
	}

	public int getDeviceCount() {
		return this.devicesByKey.size();
	}

	public List<DaliDevice> getDeviceList() {
		ArrayList<DaliDevice> dvl = new ArrayList<>(this.devicesByKey.values());
		return dvl;
	}

	/**
	 * Keys are in HashMap order, so if two devices share an address, either one may be returned.
	 */
	public DaliDevice findDeviceByAddress(int addr) {
		DaliDevice result = null;
		for (DaliDevice bd : getDeviceList()) {
			if (bd.address == addr && bd.isAddressable()) {
				result = bd;
				break;
			}
		}
		return result;
	}

	public void removeDevice(DaliDevice deviceToRemove) {
		if  (deviceToRemove == null)
			return;
		devicesByKey.remove(deviceToRemove.key);
	}

	/**
	 * Update device identity (memory bank 0 data) within the context of its DALI bus.
	 * @param t Device to update
	 * @param force True to create a new device for a changed serial even if one is known already
	 * @param data memory bank 0 data
	 * @param lis notifications handler
	 * @return t or the device now holding the identity
	 */
	public static DaliDevice updateIdentity(DaliDevice t, boolean force, byte[] data, DeviceListener lis) {
		if  (data == null || t == null) {
			CasaLog.debug("DALIBus: updateIdentity unexpected null data or device");
			return t;
		}

		int rqaddr = t.address;
		byte[] cud = t.loadMemBank(0x00);
		// With no stored bank 0, or one shorter than 27 bytes, the data is taken as is and the
		// device claims its address.
		if  (cud == null || cud.length < 27) {
			t.storeMemBank(0x00, data);

			t.bus.claimAddress(t, rqaddr);
		} else {

			// -- compare identity data; a changed serial means another driver at this address
			final byte[] rd = Utils.copyFrom(data, 27);
			if  (Arrays.equals(Arrays.copyOf(cud, 27), rd))
				return t;
			CasaLog.debug("Change of driver detected (?) serial has changed");
			// Serial is the 8 bytes starting at offset 11. A serial of 0 leaves t unchanged.
			long newSerial = Utils.readUnsigned(rd, 11, 8);
			if (newSerial == 0)
				return t;
			DaliBus bus = t.bus;
			String serialKey = DaliDevice.getSerialKey(Utils.toHexString(newSerial));
			DaliDevice existingBySerial = serialKey != null ? bus.devicesByKey.get(serialKey) : null;
			if  (existingBySerial == null || force) {
				DaliBus daliBus = t.bus;
				DaliDevice existing = new DaliDevice(daliBus, rqaddr, serialKey);
				daliBus.addDevice(existing);
				CasaLog.debug("DALIBus: created new device " + existing + " instead of updating " + t);
				if  (CasaLog.enabled) {
					byte[] ixBank = existing.loadMemBank(0x00);
					if  (ixBank != null) {
						CasaLog.debug("DALIBus: updateIdentity: unexpected: new device has memory bank");
					}
				}
				// The recursion ends in the first branch, because a new device has no bank 0 yet;
				// the debug check logs if it does.
				return updateIdentity(existing, true, rd, lis);
			} else {
				// -- the known device takes over the address
				DaliDevice existing = existingBySerial;
				// The known device moves to the requested address, and the others there are marked
				// offline.
				existing.setAddress(rqaddr);
				existing.bus.claimAddress(existing, rqaddr);
				return updateIdentity(existing, true, rd, lis);
			}
		}

		String serial = t.getSerialName();
		// Re-keying by serial also drops any entry still keyed by address (see addDevice).
		if  (t.getSerial() != 0 && !Objects.equals(t.key, serial)) {
			// -- re-key the device by its serial
			t.setKey(serial);

			t.bus.addDevice(t);
		}

		long gtin = t.getGtin();

		if (lis != null)
			lis.setProperty(t, "GTIN", Utils.formatGtin(gtin));

		String odm = null;
		String typeName = null;
		String model = null;

		// Leading digits of the GTIN select the driver line; e.g. 4012345678901 gives 4012345.
		int odmId = (int) (gtin / 1000000L);
		final String[] driverLine = ManufacturerTable.byId.get(odmId);
		if (driverLine != null) {
			odm = driverLine[1];
		}
		DeviceLabels.TimestampedValue pr = null;
		for (DeviceLabels.TimestampedValue product : OtiDevice.PRODUCTS) {
			if (product.timestamp == gtin) {
				pr = product;
				break;
			}
		}
		if  (pr != null) {
			if  (odm == null)
				odm = ManufacturerTable.osramInfo[1];
			typeName = "DEXAL";
			model = pr.text;
		}


		final Map<String, String> info = ManufacturerTable.names;
		// Shared static map, cleared on every call; values are read back right away.
		info.clear();
		if (odm != null)
			info.put("ODM", odm);
		if (typeName != null)
			info.put("device_type", typeName);
		if (model != null)
			info.put("model", model);


		String deviceTypeName = info.get("device_type");
		String ODM = info.get("ODM");
		String targetModel = info.get("model");

		// -- update device ODM
		if  (ODM != null) {
			if  (t.updateProperty(ODM, "ODM"))
				t.setChanged(true);
			if (lis != null)
				lis.setProperty(t, "ODM", ODM);
		}

		// With no product match, "DEXAL" is removed. The listener is told only when the add or
		// remove call returns true.
		if ((deviceTypeName != null ? t.addDeviceType(deviceTypeName) : t.removeDeviceType("DEXAL")) && lis != null)
			lis.setProperty(t, "device_type", t.getDeviceTypes());
		if  (targetModel != null) {
			t.setModel(targetModel);
			if  (lis != null)
				lis.setProperty(t, "model", t.model);
		}

		return t;
	}

	public static DaliDevice updateIdentityNoForce(DaliDevice t, byte[] data, DeviceListener lis) {
		return updateIdentity(t, false, data, lis);
	}

	/**
	 * Mark other devices at the given address as offline; the given device takes the address.
	 */
	public void claimAddress(DaliDevice barr, int addr) {
		for (DaliDevice bd : getDeviceList()) {
			if  (bd != barr && bd.address == addr) {
				CasaLog.debug("Set NOADDR/OFFLINE: " + bd);
				bd.setAddressed(false);
				bd.setOffline(true);
			}
		}
		barr.setAddressed(true);
		barr.setOffline(false);
	}

	/**
	 * True only when the unit is connected and its network is ready, with no gateway or a gateway
	 * without a bridge.
	 */
	public boolean isControllable() {
		Unit ou = host.unit;
		boolean result = (ou != null) && ou.online;
		if  (result) {
			Network grp = ou.network;
			result = grp != null && grp.isAvailable();
			if  (result) {
				Gateway gw = grp.gateway;
				result = gw == null || gw.frontendWire == null;
			}
		}
		return result;
	}

	/**
	 * Runs the head request of the queue.
	 * @return true while the head request has steps left
	 */
	public boolean processQueue() {
		boolean more = false;
		if (activeRequest != null) {
			// On a fault the head request is not run; DelayedRestart is scheduled 800 ms later.
			if (ioFault) {
				// -- retry later
				Utils.postDelayed(host.unit.getHandler(), new DelayedRestart(this), 800);
			} else {
				DaliRequest request = activeRequest;
				int iRequest;
				// stepIndex is read under the lock on request.requests.
				synchronized (request.requests) {
					iRequest = request.stepIndex;
				}
				// The head request is started only before its first step.
				if (iRequest == 0) {
					request.start();
				}
				synchronized (request.requests) {
					int number = request.requests.size();
					more = request.stepIndex != number;
				}
			}
		}
		return more;
	}

	/**
	 * @param priority true to queue right after the head request, else at the end
	 * @param doneListener
	 * @return result
	 */
	public DaliRequest queueRequest(boolean priority, DaliRequest.DoneListener doneListener) {
		DaliRequest result = new DaliRequest(host.unit, new IoDoneHandler(this, doneListener));
		// Only a new head schedules processQueue, after 150 ms; chained requests wait their turn.
		if (activeRequest == null) {
			activeRequest = result;
			CasaLog.debug("DALIBus: Add I/O request and runAsync: " + result);
			Utils.postDelayed(host.unit.getHandler(), this::processQueue, 150);
		} else {
			int depth = 0;
			String logMsg;
			CasaLog.debug( LogMessages.newBuilder("DALIBus: HEAD I/O = ").append(activeRequest).toString());
			DaliRequest ix = activeRequest;
			// Priority requests go right after the head, not before it, so the running request is
			// not displaced.
			if  (!priority) {
				while (true) {
					DaliRequest anext = ix.chained;
					if (anext != null) {
						ix = anext;
						depth += 1;
						continue;
					}
					break;
				}
				logMsg  = "DALIBus: Add non-priority I/O idx "+ depth + " = " + result;
			} else {
				logMsg  = "DALIBus: Add priority I/O " + result;
			}
			CasaLog.debug(logMsg);
			result.chained = ix.chained;
			ix.chained = result;
			if (!ioActive) {
				CasaLog.debug("DALIBus I/O was not active - run async");
			}
		}
		return result;
	}

	public List<DaliDevice> getConfiguredDevices() {
		ArrayList<DaliDevice> output = new ArrayList<>();
		for (DaliDevice bdevice : getDeviceList())
			if (bdevice.getSerial() != 0 && bdevice.isSelectable())
				output.add(bdevice);
		return output;
	}

	public DaliBus(FixtureOwner host) {
		super("DALI");
		this.host = host;
		this.devicesByKey = new HashMap<>();
	}

	public void addDevice(DaliDevice device) {
		device.bus = this;
		final String key = device.key;
		// A serial key replaces the entry keyed by the device address; an equal key is
		// overwritten.
		if  (key != null && key.startsWith("SERIAL.")) {
			String oldKey = DaliDevice.defaultName(device.address);
			devicesByKey.remove(oldKey);

		}
		devicesByKey.put(key, device);

	}

	/**
	 * Finalize a request: the active one is stopped (or cancelled if not successful),
	 * a queued one is cancelled and unlinked from the chain.
	 */
	public final void finishRequest(DaliRequest request, boolean status) {
		if  (request == null)
			return;
		DaliRequest prev = null;
		DaliRequest reqItem = activeRequest;
		// The active request stays the head; only queued requests are unlinked here.
		if (reqItem == request) {
			CasaLog.debug("DALIBus: finish{" + status + "} active request " + request);
			if (ioActive) {
				CasaLog.debug("DALIBus: unexpected - active I/O in progress?");
				ioFault = true;
			}
			if (status)
				request.stop();
			else
				request.cancel("finalize current request - not Success");
		} else {
			while (reqItem != null) {
				prev = reqItem;
				reqItem = prev.chained;
				if (reqItem == request)
					break;
			}
			// A request not found in the chain is ignored.
			if (reqItem == null)
				return;
			CasaLog.debug("DALIBus: cancel{" + status + "} queued request " + request);
			request.cancel("finalize queued request");
			prev.chained = request.chained;
		}

	}

	public boolean hasPendingWork() {
		boolean result = present;
		if  (!result) {
			for (DaliDevice bd : getDeviceList()) {
				if ((bd.getSerial() != 0 || bd.getGtin() != 0) && bd.present) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public String toString() {
		Unit ust = host.unit;
		return ust == null ? "DALIBus (detached)" : String.format(Locale.US, "DALIBus @%d (%s) activeIO:%d", ust.index, ust.name(), ioActive ? 1 : 0);
	}

	/**
	 * Export; devices still keyed by address but with a known serial are re-keyed by serial first.
	 * The details are saved on the model thread while the UI thread may export them too: one
	 * export at a time moves the keys.
	 */
	@Override
	public synchronized JSONObject toJson(JSONObject objMap) {
		// Iterates over a copy because entries are moved during the loop.
		for (DaliDevice bd : new ArrayList<>(devicesByKey.values())) {
			if (bd.getSerial() == 0)
				continue;
			String oldKey = bd.key;
			if (oldKey.startsWith("DALI.A")) {
				String newKey = bd.getSerialName();
				CasaLog.debug("Move " + oldKey + " -> " + newKey + " for " + bd);
				devicesByKey.remove(oldKey);
				bd.setKey(newKey);
				devicesByKey.put(newKey, bd);
				setChanged(true);
			}
		}
		JSONObject result = super.toJson(null);
		for (String key : devicesByKey.keySet()) {
			// Address-keyed devices and devices with neither serial nor GTIN are not exported.
			if (key == null || key.startsWith("DALI.A"))
				continue;
			DaliDevice bd = devicesByKey.get(key);
			if (bd.getSerial() == 0 && bd.getGtin() == 0)
				continue;
			try {
				result.put(key, bd.exportJson());
			} catch (JSONException e) {
				CasaLog.error(this + ": export: " + e, e);
			}
		}
		return result;
	}

	@Override
	public void clear() {
		DaliBus dbus = this;
		CasaLog.debug("DALIBus: cancel all requests, " + dbus);
		if (activeRequest != null) {
			// The chain is copied first, because finishRequest unlinks queued requests as it goes.
			ArrayList<DaliRequest> chain = new ArrayList<>();
			DaliRequest ior = activeRequest;
			do {
				chain.add(ior);
				ior = ior.chained;
			} while (ior != null);
			for (DaliRequest ix : chain)
				finishRequest(ix, false);
		}
		for (DaliDevice bd : getDeviceList())
			bd.clear();
		this.devicesByKey.clear();

		super.clear();
	}


	@Override
	public void setChanged(boolean changed) {
		super.setChanged(changed);
		// Only a false value is passed on to the devices.
		if (!changed) {
			for (DaliDevice bd : getDeviceList()) {
				bd.setChanged(changed);
			}
		}
	}

	/**
	 * Import (or update) the DALI bus configuration; "SERIAL." entries describe devices,
	 * other entries are bus attributes.
	 */
	@Override
	public void fromJson(JSONObject objMap) {
		if (objMap == null) {
			return;
		}
		super.fromJson(objMap);
		CasaLog.debug(LogMessages.newBuilder("Update from network configuration for DALI details of unit ").append(host.unit).toString());
		List<String> keys = new ArrayList<>();
		if (objMap.length() != 0) {
			JSONArray names = objMap.names();
			if (names != null) {
				int count = names.length();
				for (int i = 0; i < count; i++) {
					String name = names.optString(i, null);
					if (name != null)
						keys.add(name);
				}
			}
		}
		for (String key : keys) {
			if (key.startsWith("SERIAL.") && key.length() > "SERIAL.".length()) {
				final String serial = key.substring("SERIAL.".length());
				if  (serial.isEmpty())
					continue;
				JSONObject descrMap =  objMap.optJSONObject(key);
				if  (descrMap == null)
					continue;
				DaliBus dali = this;
				String itemKey = DaliDevice.getSerialKey(serial);
				DaliDevice bdevice = itemKey != null ? dali.devicesByKey.get(itemKey) : null;
				if  (bdevice != null) {
					bdevice.fromJson(descrMap);
				} else {
					CasaLog.debug("Init DALIDevice: from " + descrMap);
					// New devices start at address 255 under their "SERIAL." key.
					bdevice = new DaliDevice(dali, 255, key);
					bdevice.fromJson(descrMap);
					dali.addDevice(bdevice);
				}
			} else if (key.startsWith("DALI.A")) {
				// Address keys are never imported; they are only logged.
				CasaLog.debug(this + " " + "importFrom" + ": unexpected " + key + " = " + objMap.opt(key));
			} else {
				Object config = objMap.opt(key);
				set(config, key);
			}
		}
		CasaLog.debug("Imported " + this);
	}
}

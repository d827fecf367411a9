/*
 * Walks the addresses of one DALI bus, reading memory banks of each device, as a state machine
 * driven by scheduleState. scheduleState stores the next State and posts a DaliProcessTask on the
 * host unit's handler, so each step runs later on that handler rather than inside the caller.
 * readDevice selects a device and queues banks 0 and 1, nextDevice moves on until lastAddress or
 * maxAddress is reached, and abort stops the machine and takes its pending bus request out of the
 * bus queue.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Read callbacks hold a reference to this object and call nextDevice, selectDevice and
 * scheduleState on it, so its fields are shared state between those steps.
 */
public class DaliReadOperation {

	/**
	 * Banks still to read for the current device; readDevice refills it with 0 and 1 and abort
	 * empties it.
	 */
	public final List<Integer> pendingBanks;

	public DaliDevice device;

	public DaliBus bus;
	public State state;
	public DeviceListener listener;
	public int deviceAddress;
	public int bank;
	public int retries;
	public int bankRetries;
	public DaliRequest ioRequest;
	public boolean busy;
	public boolean running;

	/** highest address to read */
	public int maxAddress;
	public int maxRetries;

	public int lastAddress;

	public DaliReadOperation(DaliBus bus) {
		this.retries = 0;
		this.bus = bus;
		this.maxRetries = 8;
		this.maxAddress = 63;
		this.bankRetries = 4;
		this.pendingBanks = new ArrayList<>();

	}

	/**
	 * Sets Op_Stopped first, so states scheduled by callbacks that are still running are ignored
	 * by scheduleState afterwards.
	 */
	public void abort() {
		DaliRequest request;
		this.state = State.Op_Stopped;
		request = this.ioRequest;
		if (request != null) {
			DaliBus bus = this.bus;
			if (bus != null && request != null) {
				CasaLog.info("DALIBus: abort IO " + request);
				DaliRequest source = bus.activeRequest;
				// only dispose the request when it was found on the bus
				boolean found = true;
				// The request is not the head of the bus queue, so the chain is searched for the
				// entry pointing at it and that link is bypassed; if it is not found, it is left
				// undisposed.
				if (source != request) {
					found = false;
					while (source != null) {
						DaliRequest target = source.chained;
						if (target == request) {
							source.chained = request.chained;
							found = true;
							break;
						}
						source = target;
					}
				} else {
					// Removing the head while I/O is running marks a bus fault and calls
					// processQueue before activeRequest moves on to the chained request.
					if (bus.ioActive) {
						bus.ioFault = true;
						CasaLog.info("DALIBus: interrupted during I/O; next request will be delayed");
						bus.processQueue();
					}
					bus.activeRequest = request.chained;
				}
				if (found) {
					request.dispose();
				}
			}
			this.ioRequest = null;
		}
		pendingBanks.clear();
	}

	public void scheduleState(State next) {
		// Once stopped, only Op_Init can restart the machine; any other state is dropped without
		// posting.
		if (this.state == State.Op_Stopped && next != State.Op_Init) {
			return;
		}
		// Without a host unit there is no handler to post to, so the state is not changed either.
		Unit unit = this.bus.host.unit;
		if (unit == null) {
			return;
		}
		this.state = next;
		Utils.postDelayed(unit.getHandler(), new DaliProcessTask(this),0);
	}

	public void start(DaliBus bus) {
		this.bus = bus;
		Unit unit = bus.host.unit;
		if (unit != null) {
			String productName = unit.fixture != null ? unit.fixture.name : null;
			// A unit whose fixture name does not contain "DALI" skips scanning; state is set to
			// Op_Init first so that the Op_Done call is not blocked by the stopped rule.
			if (productName == null || !productName.contains("DALI")) {
				// do not waste any time on units that can't have DALI devices
				lastAddress = -1;
				state = State.Op_Init;
				scheduleState(State.Op_Done);
				return;
			}
		}
		// Forcing Op_Stopped makes the following Op_Init the only state that scheduleState
		// accepts.
		state = State.Op_Stopped;
		scheduleState(State.Op_Init);
	}

	public void selectDevice(int address) {
		this.deviceAddress = address;

		DaliBus controller = this.bus;
		// Looks up by address, then by the default key for that address, and only then creates and
		// registers a new device.
		DaliDevice device = controller.findDeviceByAddress(address);
		if (device == null) {
			device = controller.devicesByKey.get(DaliDevice.defaultName(address));
		}
		if (device == null) {
			device = new DaliDevice(controller, address, null);
			controller.addDevice(device);
		}
		this.device = device;
		// Addresses 0 to 7 take the full bankRetries and higher ones at most 2; with bankRetries
		// 4, address 5 gets 4 and address 10 gets 2.
		this.bank = address < 8 ? this.bankRetries : Math.min(2, this.bankRetries);
	}

	public void nextDevice() {
		int address = this.deviceAddress;
		// Stops at whichever limit comes first; with lastAddress -1 the first call already
		// finishes.
		if (address >= this.lastAddress || address >= this.maxAddress) {
			scheduleState(State.Op_Done);
		} else {
			readDevice(address + 1);
		}
	}

	public final void readDevice(int address) {
		selectDevice(address);
		pendingBanks.clear();
		pendingBanks.addAll(Arrays.asList(0, 1));
		scheduleState(State.Op_Read_MB);
	}

	public enum State {
		Op_Stopped,
		Op_Init,
		Op_Read_Status,
		Op_Read_MB,
		Op_Detect_Vendor_Extensions,
		Op_Done,
		Op_FinishedWithErrors,
	}
}

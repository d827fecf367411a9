/*
 * Shows one unit's DALI bus as device rows and, when the bus is controllable, reads its devices
 * with a DaliReadOperation scanner. setupViews builds the rows and starts the scanner. The scanner
 * reports back through callbacks such as setProperty and onMemoryRead, which write rows via
 * setPropertyWithUnit, and through onEvent when a pass ends. onEvent trims rows past the last
 * address found, rebuilds the list, stamps the scan time on the bus and may start another pass.
 * Batch updates set suppressNotify, restore it and call notifyChanged once. releaseScanner runs on
 * back and on onDestroy, and saves the fixture owner and drops the unit.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.view.View;

import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliReadOperation;
import app.dali.DeviceListener;
import app.model.FixtureOwner;
import app.model.Attributes;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;
import app.log.format.LogMessages;

import java.util.Locale;
import java.util.Objects;

public class DaliDevicePage extends DetailPage implements DeviceListener {

	@Override
	public void setupViews() {
		if (this.device != null) {
			this.clearAddressing(true, true);
			DaliBus daliBus = this.device.getBus();
			// A unit without an address gives the address row a null value.
			String address = device.address != null ? this.device.address.asString() : null;
			addRow("address", "Unit Address", address, 0, new AddressClickListener(this, daliBus));
			commitRows();

			// The scanner exists only for a controllable bus. running is set before start so that
			// onEvent, when this first pass ends, starts one more. The page stays busy until
			// onEvent, onDeviceAdded or onPause clears it.
			if (daliBus != null) {
				if (daliBus.isControllable()) {
					this.scanner = new DaliReadOperation(daliBus);
					this.scanner.listener = this;
					this.scanner.running = true;
					this.setBusy(true);
					this.scanner.start(daliBus);
				}

				// Rows for devices the bus already knows are added even when the bus is not
				// controllable and no scan runs.
				this.addDaliDevices();
			}
		}
	}

	@Override
	public boolean setupDialogButtons(boolean animated) {
		// When the base class declines, neither the clear button nor the scan button is added, and
		// false is passed on.
		if (!super.setupDialogButtons(animated)) {
			return false;
		}
		// The buttons' ids are the ids of their texts, which onClick tells them apart by.
		ActionBarHost bar = getActionBarHost();
		bar.addButton(Utils.getString(Casa.instance, R.string.btn_clearMode), "clear", null, this, true).setId(R.string.btn_clearMode);
		bar.addButton(Utils.getString(Casa.instance, R.string.scan_devices), "scan", null, this, true).setId(R.string.scan_devices);
		return true;
	}

	@Override
	public void onMemoryRead(DaliDevice daliDevice, int bank, byte[] data) {
		if (daliDevice != null) {
			if (bank != 0) {
				daliDevice.storeMemBank(bank, data);
			} else {
				DaliDevice updatedDevice = DaliBus.updateIdentityNoForce(daliDevice, data, this);
				if (updatedDevice != daliDevice) {
					this.setPropertyWithUnit(daliDevice, "status", daliDevice.getStatus(), null);
					updatedDevice.setStatus(daliDevice.statusBytes);
					daliDevice = updatedDevice;
				}
				this.setPropertyWithUnit(daliDevice, "model", daliDevice.model, null);
			}
		}
	}

	/**
	 * Rebuilds rows from the bus in this order: the unaddressed-gear row, a status row for each
	 * addressed device, then one row per configured device keyed by serial name and address, for
	 * example X:5. A bus with no devices adds no device rows and sends no notification.
	 */
	public final void addDaliDevices() {
		if (this.device != null) {
			DaliBus bus = this.device.getBus();
			this.updateUnaddressedGear(bus, false);
			if (bus != null && bus.getDeviceCount() != 0) {
				boolean old = this.suppressNotify;
				this.suppressNotify = true;
				for (DaliDevice d : bus.getAddressedDevices()) {
					setPropertyWithUnit(d, "status", d.statusBytes, null);
				}
				for (DaliDevice daliDevice : bus.getConfiguredDevices()) {
					int address = daliDevice.address;
					DaliDevice byAddress = daliDevice.bus.findDeviceByAddress(address);
					String serial = daliDevice.getSerialString();

					// An address above 63, such as 70, shows N/A. Otherwise the short address is
					// wrapped in MISSING when findDeviceByAddress returns a device and in OFFLINE
					// when it returns null.
					addRow(String.format(Locale.US, "%s:%d", daliDevice.getSerialName(), address), String.format(Locale.US, "DALI device {%s}", serial),
							address > 63 ? "N/A" : String.format(Locale.US, "%s(%s)", byAddress != null ? "MISSING" : "OFFLINE", daliDevice.getShortAddress()), 0,
							new DeviceClickListener(this, daliDevice));
				}

				this.suppressNotify = old;
				this.notifyChanged();
			}
		}
	}

	/**
	 * The scan is aborted only when the bus is controllable, scanning is false and the device
	 * reports device types; in other cases it is only logged. The page is shown first, and its
	 * device, unit id, title and tab 0 are set after showPage returns.
	 */
	public final void openDaliDevice(DaliDevice daliDevice) {
		String status = null;
		if (this.scanner != null && this.device != null && this.device.getBus() != null && this.device.getBus().isControllable()) {
			if (!this.scanning && daliDevice.getDeviceTypes() != null) {
				this.scanner.abort();
			} else {
				status = "Opening DALIDevicePage with scanning process running at the same time";
				CasaLog.debug(status);
			}
		} else {
			status = "Opening DALIDevicePage view in the offline mode";
			CasaLog.debug(status);
		}

		BasePage parentPage = this.parentPage;
		BasePage created = BasePage.createPage(DaliDetailPage.class.getName(), parentPage, null, null);
		UI.showPage(created, "DALIDevicePaage", true, true);
		DaliDetailPage page = (DaliDetailPage) created;
		page.device = daliDevice;
		page.setDeviceInfo(daliDevice.getUnit().id);
		page.title = "DALI details";
		page.tab = 0;
	}

	/**
	 * Removes from the bus and the list each addressed device whose address is at least key; with
	 * removeOnly false, every configured device goes too. onEvent passes lastAddress + 1 and true,
	 * and the clear button passes 0 and false.
	 */
	public final void removeDevices(int key, boolean removeOnly) {
		if (this.device != null) {
			DaliBus bus = this.device.getBus();
			if (bus != null) {
				for (DaliDevice addressedDevice : bus.getAddressedDevices()) {
					if (addressedDevice.address >= key) {
						bus.removeDevice(addressedDevice);
						this.removeRow(addressedDevice.key);
					}
				}

				if (!removeOnly) {
					for (DaliDevice configuredDevice : bus.getConfiguredDevices()) {
						bus.removeDevice(configuredDevice);
						this.removeRow(configuredDevice.key);
					}
				}

			}
		}
	}

	@Override
	public void onEvent(Object object) {
		// Only the end of this page's scanner is handled; events from other objects are ignored.
		if (object == this.scanner && this.device != null) {
			this.setBusy(false);
			int lastAddress = this.scanner.lastAddress;
			boolean old = this.suppressNotify;
			this.suppressNotify = true;
			// For example, a pass whose lastAddress is 12 drops addressed devices at 13 and above
			// before the rows are rebuilt.
			this.removeDevices(lastAddress + 1, true);
			this.clearAddressing(true, true);
			this.addDaliDevices();

			DaliBus bus = this.device.getBus();

			if (bus != null) {
				long time = System.currentTimeMillis();
				// The scan time is stored twice, as raw milliseconds and as formatted text.
				bus.putAttribute(time, "_scan_ts");
				bus.putAttribute(Attributes.formatTimestamp(time), "_scan_time");
			}
			this.suppressNotify = old;
			this.notifyChanged();

			// after the first pass, scan again from the last found address
			if (bus != null && bus.isControllable() && this.scanner.running) {
				// Clearing running before start means the pass begun here is not restarted when it
				// ends, unless something sets the flag again.
				this.scanner.maxAddress = lastAddress;
				this.scanner.running = false;
				this.scanner.start(bus);
			}
		}
	}

	/**
	 * Shows the row as yes when the bus has the flag, as no only when force is set without it, and
	 * removes it otherwise. addDaliDevices and setPropertyWithUnit both pass false for force.
	 */
	public final void updateUnaddressedGear(DaliBus bus, boolean force) {
		if (bus != null) {
			boolean hasFlag = bus.hasFlag("unaddressed_gear");
			if (hasFlag || force) {
				String text = Utils.getString(Casa.instance, hasFlag ? R.string.btn_yes : R.string.btn_no);
				addRowWithIcon("unaddressed_gear", text, 8, null);
			} else {
				removeRow("unaddressed_gear");
			}
		}
	}

	/**
	 * The short address is recorded under err only when the fixture name starts with DALI.
	 * setPropertyWithUnit turns that into an error row only on a controllable bus.
	 */
	@Override
	public void onDeviceAdded(DaliDevice daliDevice) {
		this.setBusy(false);
		String name = device != null && device.fixture != null ? device.fixture.name : null;
		if (name != null && name.startsWith("DALI")) {
			this.setPropertyWithUnit(daliDevice, "err", daliDevice.getShortAddress(), null);
		}
	}

	@Override
	public void setPropertyWithUnit(DaliDevice daliDevice, String key, Object data, String units) {
		CasaLog.debug("dataUpdate: " + key + " = " + data);
		if (key != null && daliDevice != null) {
			if (Objects.equals(key, "unaddressed_gear")) {
				this.updateUnaddressedGear(daliDevice.bus, false);
			} else if (daliDevice.getSerial() != 0L || daliDevice.statusBytes != null) {
				if (!Objects.equals(key, "status") && !Objects.equals(key, "address") && !Objects.equals(key, "model") && !Objects.equals(key, "serial") && !Objects
						.equals(key, "ODM")) {
					if (Objects.equals(key, "err") && daliDevice.bus.isControllable()) {
						this.addErrorRow("err", "DALI Read Error, address", data);
					}
				} else {
					String format = String.format(Locale.US, "DALI %s: %s", daliDevice.getShortAddress(), daliDevice.getLabel());
					// With no status bytes, an addressable device shows OFFLINE when it is offline
					// and has a serial, and a dash otherwise; a device that is not addressable
					// shows N/A.
					Object value = Utils.toHex(daliDevice.statusBytes);
					if (value == null) {
						if (daliDevice.isAddressable()) {
							value = daliDevice.isOffline() && daliDevice.getSerial() != 0L ? "OFFLINE" : "-";
						} else {
							value = "N/A";
						}
					}

					// daliDevice.key is the same key removeDevices uses to remove this row.
					this.addRow(daliDevice.key, format, value, 2, new DataClickListener(this, daliDevice));
				}
			}
		}
	}

	@Override
	@SuppressLint({"ResourceType"})
	public void onClick(View v) {
		if (v.getTag() == "back") {
			this.releaseScanner();
			super.onClick(v);
		} else if (v.getId() == R.string.btn_clearMode) {
			this.clearAddressing(true, true);
			this.removeDevices(0, false);
			FixtureOwner owner = this.device.getFixtureOwner();
			owner.details.clear();
			owner.refresh(true, true);
		} else if (v.getId() == R.string.scan_devices) {
			if (this.scanner != null) {
				Utils.showDialog(Casa.instance, "DALIscan", "DALI scan",
						"Full scan of DALI devices will be performed.\n\nAll addressed devices on the DALI interface will be detected and all supported standard and vendor-specific details read.\n\nIt takes some time to complete.\nThe Details view can be closed."
						, R.string.btn_ok, new ScanConfirmListener(this),
						R.string.btn_no, null);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void setProperty(DaliDevice daliDevice, String key, Object data) {
		this.setPropertyWithUnit(daliDevice, key, data, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.setBusy(false);
	}

	@Override
	public void onDeviceRemoved(DaliDevice daliDevice) {
		this.notifyChanged();
	}

	/**
	 * clear adds the SERIAL. filter and unconnected adds the DALI.A filter, and the
	 * unaddressed-gear row is removed either way. Every caller here passes true for both.
	 */
	public final void clearAddressing(boolean clear, boolean unconnected) {
		if (clear) {
			this.addFilter("SERIAL.");
		}

		if (unconnected) {
			this.addFilter("DALI.A");
		}

		this.removeRow("unaddressed_gear");
	}

	/**
	 * Once device is null, a second call skips the save, and handlers that check device do
	 * nothing.
	 */
	public final void releaseScanner() {
		if (this.scanner != null && !this.scanning) {
			this.scanner.abort();
		}

		if (this.device != null) {
			this.device.getFixtureOwner().save();
			this.device = null;
		}

		this.setBusy(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.releaseScanner();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder().append(super.toString()).append('{');
		Unit unit = this.device;
		return LogMessages.appendTwo(builder, unit != null ? unit.name() : "null", "} ");
	}

	/**
	 * The unit whose bus is shown; releaseScanner sets it to null.
	 */
	public Unit device;

	/**
	 * Null unless setupViews found a controllable bus.
	 */
	public DaliReadOperation scanner;

	/**
	 * While true, neither openDaliDevice nor releaseScanner aborts the scanner.
	 */
	public boolean scanning;
}

/*
 * Handles the result of reading one memory bank of the device that a DaliReadOperation is
 * scanning, then tells that operation what to do next. A failed read or a too-short bank 0 moves
 * on to the next address. Otherwise the bank is trimmed to its declared size and given to the
 * listener, or stored on the device when there is no listener. The operation is then scheduled for
 * vendor extension detection after bank 1, or for another bank read otherwise.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;
import app.util.Utils;

public class MemoryBankReadCallback implements DaliRequest.Marker {
	public final int bank;
	public final DaliDevice device;
	public final DaliReadOperation operation;
	public final DeviceListener listener;
	public final int offset;

	public MemoryBankReadCallback(DaliReadOperation operation, int bank, int offset, DaliDevice device, DeviceListener deviceListener) {
		this.operation = operation;
		this.bank = bank;
		this.offset = offset;
		this.device = device;
		this.listener = deviceListener;
	}

	public void processMemoryBank(boolean success, byte[] data) {
		if (success) {
			// A null payload counts as empty, so it takes the short-data branch below.
			int byteLength = data != null ? data.length : 0;
			CasaLog.info(this + " process: Finished reading memory for A" + this.offset + " MB" + this.bank + ": " + Utils.formatBytes(data));
			// Three bytes or fewer from bank 0 means the address gives no usable data; for other
			// banks nothing is stored and the flow continues to the scheduling step.
			if (byteLength <= 3) {
				if (this.bank == 0) {
					this.device.setAddressed(false);
					this.device.setOffline(true);

					this.operation.nextDevice();
					return;
				}
			} else {
				// first byte holds the index of the last byte in the bank
				int size = data[0] & 0xFF;
				if (size != byteLength - 1) {
					CasaLog.info(new StringBuilder("expected MB size ").append(size + 1).append(", got ").append(byteLength).append(" bytes").toString());
				}
				// Copies size plus one bytes; for example a first byte of 26 keeps 27 bytes,
				// whatever the payload length is.
				byte[] bankData = Utils.copyFrom(data, size + 1);
				DeviceListener listener = this.listener;
				if (listener != null) {
					// With a listener present, the device's own identity and memory bank data are
					// not updated here, and selectDevice is not repeated.
					listener.onMemoryRead(this.operation.device, this.bank, bankData);
				} else {
					int bankNo = this.bank;
					if (bankNo == 0) {
						DaliBus.updateIdentityNoForce(this.device, bankData, (DeviceListener) null);
						// Selecting the same address again makes the operation pick up the device
						// under the identity just stored.
						this.operation.selectDevice(this.offset);
					} else {
						this.device.storeMemBank(bankNo, bankData);
					}
				}
			}

			int bankNo = this.bank;
			if (bankNo == 1) {
				// Returns here, so bank 1 never goes on to the Op_Read_MB scheduling below.
				this.operation.scheduleState(DaliReadOperation.State.Op_Detect_Vendor_Extensions);
				return;
			} else if (bankNo == 50 && this.device.hasDeviceType("SR")) {
				DaliDevice dev2 = this.device;
				PhilipsSrDevice dev = new PhilipsSrDevice(dev2);
				dev.listener = this.listener;
				DaliDevice dev3 = this.device;
				dev.clearCallbacks(new ModelLogTask(dev3));
			}
			this.operation.scheduleState(DaliReadOperation.State.Op_Read_MB);
			return;
		}
		CasaLog.info(new StringBuilder("MemBank read failed: ").append(this.bank).toString());
		// A failed read of any bank abandons the rest of this device and goes to the next address.
		this.operation.nextDevice();
	}
}

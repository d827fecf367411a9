/*
 * Writes a prepared config packet to the command characteristic when the action is applied, and
 * completes when the matching write confirmation arrives, passing its outcome to the action's
 * callback. A refused write finishes the action at once and reports false, and onOperationDone
 * also reports false.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.util.CasaLog;

public class SyncConfigOperation extends DeviceAction {
	public final CommandPacket packet;

	public SyncConfigOperation(BluetoothGateway gateway, DeviceConnection bluetoothGatewayDeviceManager1, CommandPacket bluetoothCommandPem) {
		super(bluetoothGatewayDeviceManager1);
		packet = bluetoothCommandPem;
	}

	@Override
	public void onOperationDone(DeviceAction task) {
		CasaLog.info(task.target + " synchronizeConfig timeout");
		if (task.callbackHandle != null) {
			task.callbackHandle.onResult(false);
		}

	}

	@Override
	public void onApplied(DeviceAction task) {
		task.characteristic = task.target.findCharacteristic(BluetoothConnector.COMMAND_CHARACTERISTIC);
		boolean r;
		synchronized (task.target) {
			r = packet.writePacket(task.characteristic, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, task.target.getMtu());
		}
		if (!r) {
			CasaLog.info(task.target + " syncConfig failed");
			task.target.finishAction(task, true);
			if (task.callbackHandle != null) {
				task.callbackHandle.onResult(false);
			}

		}
	}

	@Override
	public boolean accept(DeviceAction task, DeviceEvent event) {
		if (event.action != GattEvent.Event_didWriteValueForCharacteristic) {
			return false;
		} else {
			if (event.characteristic != task.characteristic) {
				return false;
			} else {
				boolean result = event.status == BluetoothGatt.GATT_SUCCESS;
				CasaLog.info(task.target + " syncConfig done " + result);
				task.completed = true;
				if (task.callbackHandle != null) {
					task.callbackHandle.onResult(result);
				}

				return true;
			}
		}
	}
}

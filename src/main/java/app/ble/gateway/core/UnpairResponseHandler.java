/*
 * Takes the result of a key lookup during unpairing. With a key it writes an unpair packet to the
 * pairing characteristic; on success it cleans up the device and, if the network is online,
 * schedules a state read through the network's Bluetooth gateway. A missing key or a failed write
 * finishes the action and reports false to the callback. Every path except a successful write ends
 * with cleanup of the target.
 */
package app.ble.gateway.core;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.model.Unit;
import app.model.Network;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

import app.util.CasaLog;
import app.util.Utils;

import java.io.IOException;

public final class UnpairResponseHandler implements ResultCallback {
	public final UnpairKeyOp session;
	public final DeviceAction action;
	public UnpairResponseHandler(UnpairKeyOp gattSession1, DeviceAction deviceAction1) {
		session = gattSession1;
		action = deviceAction1;
	}

	@Override
	public final void onResult(ResultCode code, Object obj) {
		boolean result = false;
		UnpairKeyOp session1 = session;
		DeviceAction deviceAction = action;
		// only ResultOk with a key, as bytes or as hex text, counts; anything else takes the no-key path
		final byte[] keyA = code != ResultCode.ResultOk ? null : obj instanceof byte[] ? (byte[]) obj : obj instanceof String ? Utils.hexToBytes((String) obj) : null;
		if (keyA != null) {
			deviceAction.characteristic = deviceAction.target.findCharacteristic(BluetoothConnector.PAIRING_CHARACTERISTIC);
			CasaLog.info(deviceAction.target + "start unpairWithAdmin");
			if (deviceAction.characteristic != null) {

				// Conformant targets use master authentication, others none.
				CommandPacket pth = new CommandPacket(deviceAction.target, -1, deviceAction.target.conformant ?  AuthType.AuthTypeMaster : AuthType.AuthTypeNone);

				try {
					// Insecure conformant links get the key followed by a 2; all others get a
					// leading 4 and then the key.
					if (!deviceAction.target.isSecure() && deviceAction.target.conformant) {
						pth.write(keyA);
						pth.writeByte(2);
					} else {
						pth.writeByte(4);
						pth.write(keyA);
					}
					synchronized (deviceAction.target) {
						result = pth.writePacket(deviceAction.characteristic, 2, deviceAction.target.getMtu());
					}
				} catch (IOException iOException) {
					CasaLog.error("unpairWithAdmin " + iOException, iOException);
				}
			}

			if (result) {
				session1.device.cleanup();
				Network n = session1.device.network;
				BluetoothGateway gateway = n != null && n.gateway != null ? n.gateway.bluetooth : null;
				if (gateway != null && n.isOnline()) {
					Unit unit = session1.device.unit;
					// A read is scheduled only for a unit with a positive id.
					if (unit != null && unit.id > 0) {
						gateway.scheduleRead(unit);
					}
				}
				return;
			} else {
				CasaLog.info(deviceAction.target + " unpairWithAdmin failed");
				deviceAction.target.finishAction(deviceAction, true);
				if (deviceAction.callbackHandle != null) {
					deviceAction.callbackHandle.onResult(false);
				}
			}
		} else {
			CasaLog.info(deviceAction.target + " unpairWithAdmin failed, no key");
			deviceAction.target.finishAction(deviceAction, true);
			if (deviceAction.callbackHandle != null) {
				deviceAction.callbackHandle.onResult(false);
			}
		}

		deviceAction.target.cleanup();
	}
}

package app.ble.gateway.core;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.ble.model.Unit;
import app.model.Network;

import app.ble.gateway.callback.ResultCallback;
import app.ble.gateway.callback.ResultCode;

import app.ble.util.AppLog;

import java.io.IOException;

/**
 * runs once a key is fetched; with a key it writes the unpair command to the pairing
 * characteristic, otherwise cancels the action
 */
public final class UnpairResponseHandler implements ResultCallback {
	public final GattSession session;
	public final DeviceAction action;
	public UnpairResponseHandler(GattSession gattSession1, DeviceAction deviceAction1) {
		session = gattSession1;
		action = deviceAction1;
	}

	@Override
	public final void onResult(ResultCode code, Object obj) {
		boolean result = false;
		GattSession session1 = session;
		DeviceAction deviceAction = action;
		// only ResultOk with a byte[] payload counts as a key; anything else takes the no-key path
		final byte[] keyA = code == ResultCode.ResultOk && obj instanceof byte[] ? (byte[]) obj : null;
		if (keyA != null) {
			deviceAction.characteristic = deviceAction.target.getCharacteristic(BluetoothConnector.PAIRING_CHARACTERISTIC);
			AppLog.info(deviceAction.target + "start unpairWithAdmin");
			if (deviceAction.characteristic != null) {

				CommandPacket pth = new CommandPacket(deviceAction.target, -1, deviceAction.target.conformant ?  AuthType.AuthTypeMaster : AuthType.AuthTypeNone);

				try {
					// byte order differs: non-secure conformant devices get the key then command
					// 2, all others command 4 then the key
					if (!deviceAction.target.isSecure() && deviceAction.target.conformant) {
						pth.write(keyA);
						pth.writeByte(2);
					} else {
						pth.writeByte(4);
						pth.write(keyA);
					}
					synchronized (deviceAction.target) {
						// write type 2 is BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
						result = pth.writePacket(deviceAction.characteristic, 2, deviceAction.target.getMtu());
					}
				} catch (IOException iOException) {
					AppLog.error("unpairWithAdmin " + iOException, iOException);
				}
			}

			// success returns without reportDone; both failure paths cancel, report false, then
			// reportDone
			if (result) {
				session1.release();
				Network n = session1.owner.network;
				BluetoothGateway gateway = n != null && n.gateway != null ? n.gateway.bluetooth : null;
				if (gateway != null && n.isOnline()) {
					Unit unit = session1.owner.pendingUnit;
					// a read is scheduled only for a pending unit with a positive id
					if (unit != null && unit.unitId > 0) {
						gateway.scheduleRead(unit);
					}
				}
				return;
			} else {
				AppLog.info(deviceAction.target + " unpairWithAdmin failed");
				deviceAction.target.cancelAction(deviceAction, true);
				if (deviceAction.callbackHandle != null) {
					deviceAction.callbackHandle.onResult(false);
				}
			}
		} else {
			AppLog.info(deviceAction.target + " unpairWithAdmin failed, no key");
			deviceAction.target.cancelAction(deviceAction, true);
			if (deviceAction.callbackHandle != null) {
				deviceAction.callbackHandle.onResult(false);
			}
		}

		deviceAction.target.reportDone();
	}
}

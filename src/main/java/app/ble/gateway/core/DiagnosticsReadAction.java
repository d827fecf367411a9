/*
 * Requests one diagnostics chunk from a unit in three steps: onApplied writes a one-byte command
 * over the data characteristic, accept starts a read once that write is confirmed and then takes
 * the read's value as the result, and onOperationDone reports false to the callback. All three
 * work on the fields of the action passed in rather than on this instance's own.
 */
package app.ble.gateway.core;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

/**
 * Reads the next chunk of the unit's diagnostics: command 13 on the data characteristic, then a
 * read. The chunk lands in payload; an answer without data leaves it null.
 */
public class DiagnosticsReadAction extends DeviceAction {
    public DiagnosticsReadAction(DeviceConnection device, DeviceConnection target) {
        super(target);
    }

    @Override
    public void onApplied(DeviceAction action) {
        action.characteristic = action.target.findCharacteristic(BluetoothConnector.DATA_CHARACTERISTIC);
        boolean ok = false;
        // The connection is locked so that the gatt check and the packet write cannot interleave
        // with other code that locks the same connection.
        synchronized (action.target) {
            if (action.characteristic != null && action.target.gatt != null) {
                CommandPacket command = new CommandPacket(action.target, AuthType.AuthTypeNone, 2, true, 6);
                try {
                    command.writeByte(13);
                } catch (Exception e) {
                }
                ok = command.writePacket(action.characteristic, 2, action.target.getMtu());
            }
        }
        // A missing characteristic, a closed link or a failed write finishes the action at once
        // and reports false.
        if (!ok) {
            action.target.finishAction(action, true);
            if (action.callbackHandle != null) {
                action.callbackHandle.onResult(false);
            }
        }
    }

    @Override
    public boolean accept(DeviceAction action, DeviceEvent event) {
        if (event.characteristic != action.characteristic) {
            return false;
        }
        if (event.action == GattEvent.Event_didWriteValueForCharacteristic) {
            // The write's confirmation starts the read. The result is true only when the read
            // could not be started; otherwise the action keeps waiting for the value.
            return !action.target.readCharacteristic(action.characteristic);
        }
        if (event.action != GattEvent.Event_didUpdateValueForCharacteristic) {
            return false;
        }
        action.completed = true;
        action.handleEvent(event, success -> {
            byte[] data = action.payload;
            // Only the bytes after the echoed command byte are kept: [13, 5, 7] becomes [5, 7],
            // while [13] alone, or a first byte other than 13, gives null.
            action.payload = data != null && data.length > 1 && data[0] == 13 ? java.util.Arrays.copyOfRange(data, 1, data.length) : null;
        });
        return true;
    }

    @Override
    public void onOperationDone(DeviceAction action) {
        if (action.callbackHandle != null) {
            action.callbackHandle.onResult(false);
        }
    }
}

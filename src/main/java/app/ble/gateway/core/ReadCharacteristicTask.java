/*
 * A device action that reads the data characteristic and hands the bytes to a
 * BluetoothConnector.ReadCallback. On an encrypted link it first writes a command packet carrying
 * byte 8 and reads once that write completes; otherwise it issues a plain GATT read. Each failure
 * path, and a timeout, reports null to the listener and schedules the next action.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public class ReadCharacteristicTask
extends DeviceAction
{
    public final DeviceConnection device;
    public final ConnectCallback listener;

    public ReadCharacteristicTask(DeviceConnection device, DeviceConnection target, ConnectCallback listener)
    {
        super(target);
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onApplied(DeviceAction action)
    {
        action.characteristic = action.target.findCharacteristic(BluetoothConnector.DATA_CHARACTERISTIC);
        boolean didEnqueue = false;
        synchronized (action.target) {
            if (action.characteristic != null && action.target.gatt != null) {
                if (action.target.encrypted) {
                    // On the encrypted path the data is requested with a command packet rather
                    // than read directly; the reply is expected to start with the same byte 8.
                    CommandPacket pkt = new CommandPacket(action.target, AuthType.AuthTypeNone, 2, true, 6);
                    try {
                        pkt.writeByte(8);
                    }
                    catch (Exception ex) {
                    }
                    boolean b = false;
                    BluetoothGattCharacteristic ch = action.characteristic;
                    int n;
                    // Without a key, the packet goes out with key index 0.
                    if (action.target.hasKey()) {
                        n = action.target.keyIndex();
                    }
                    else {
                        n = 0;
                    }
                    if (pkt.writePacket(ch, 2, n)) b = true;
                    didEnqueue = b;
                }
                else {
                    didEnqueue = action.target.gatt.readCharacteristic(action.characteristic);
                }
            }
        }

        // If nothing was started, no GATT event can follow, so the action is finished here and the
        // listener gets null.
        if (!didEnqueue) {
            action.target.finishAction(action, true);
            if (this.listener != null) {
                ((BluetoothConnector.ReadCallback)this.listener).onData(null);
            }
            action.target.scheduleNext(0);
        }
    }


    @Override
    public void onOperationDone(DeviceAction action) {
        if (this.listener != null) {
            ((BluetoothConnector.ReadCallback)this.listener).onData(null);
        }
        action.target.scheduleNext(0);
    }

    @Override
    public boolean accept(DeviceAction action, DeviceEvent event)
    {
        if (event.characteristic != action.characteristic) {
            return false;
        }
        // An encrypted device first reports the completion of the request write, and the read
        // starts at that point; accept returns true only if that read could not be started.
        if (this.device.encrypted && event.action == GattEvent.Event_didWriteValueForCharacteristic) {
            return !action.target.readCharacteristic(action.characteristic);
        }
        if (event.action != GattEvent.Event_didUpdateValueForCharacteristic) return false;

        action.completed = true;
        if (event.status == 0) {
            byte[] chunk = action.target.decryptData(event.characteristic.getValue());
            if (this.listener != null) {
                if (action.target.encrypted) {
                    // An encrypted reply must begin with 8; that byte is stripped, so [8, 1, 2]
                    // yields [1, 2], and any other reply yields null.
                    if (chunk != null && 0 < chunk.length && 8 == chunk[0]) {
                        byte[] ab = new byte[chunk.length - 1];
                        System.arraycopy(chunk, 1, ab, 0, chunk.length - 1);
                        ((BluetoothConnector.ReadCallback)this.listener).onData(ab);
                    }
                    else {
                        ((BluetoothConnector.ReadCallback)this.listener).onData(null);
                    }
                }
                else {
                    ((BluetoothConnector.ReadCallback)this.listener).onData(chunk);
                }
            }
        }
        else {
            // A non-zero status reports null and schedules the next action at once.
            if (this.listener != null) {
                ((BluetoothConnector.ReadCallback)this.listener).onData(null);
            }
            action.target.scheduleNext(0);
        }
        return true;
    }
}

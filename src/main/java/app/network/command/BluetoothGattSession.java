/*
 * Handles the connection handshake for one device. After a connect it resets the MTU and starts
 * service discovery. The first successful read of the connection characteristic then fills an
 * 8-byte connection hash. When hasUnitId() is true, trailing bytes of that read also set the unit
 * id, flags, MTU and protocol version. Reads of other characteristics, and any read once the hash
 * is set, pass to the base class. After the hash read, onHashRead runs and scheduleNext continues
 * the sequence, with a one-second delay when a read has failed. Unpairing is refused without a
 * paired network.
 */
package app.network.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.StateCallback;
import app.model.FixtureAddress;
import app.model.Network;
import app.util.CasaLog;
import app.util.Utils;
import app.log.format.LogMessages;

public class BluetoothGattSession extends DeviceConnection {
    public BluetoothGattSession(FixtureAddress address, BluetoothConnector connector) {
        super(address, connector);
    }

    /**
     * Resets the MTU to 23 on each connect so a value parsed on an earlier connection does not
     * carry over; the hash read may raise it again. The connect time is stamped and discovery
     * started only while a GATT handle exists.
     */
    @Override
    public synchronized void notifyConnected() {
        this.mtu = 23;
        if (this.gatt != null) {
            this.lastConnectTime = System.currentTimeMillis();
            if (this.gatt != null) {
                this.gatt.discoverServices();
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        StringBuilder s = new StringBuilder("onCharacteristicRead ");
        s.append(bluetoothGatt);
        s.append(" characteristic=");
        s.append(bluetoothGattCharacteristic);
        s.append(" status=");
        LogMessages.logBuilderInt(s, status);
        // The hash is read only while connectionHash is null, and only from the plain or secured
        // connection characteristic chosen by the secured flag. Every other read goes to the base
        // class unchanged.
        if (this.connectionHash != null || !matchesUuid(bluetoothGattCharacteristic.getUuid(), this.secured ? BluetoothConnector.CONNECTION_SECURED_CHARACTERISTIC : BluetoothConnector.CONNECTION_CHARACTERISTIC)) {
            super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, status);
            return;
        }
        int delay = 0;
        if (status == 0) {
            byte[] value = bluetoothGattCharacteristic.getValue();
            // The buffer is created on every successful read, so connectionHash becomes non-null
            // even when the value is null or shorter than 8 bytes and nothing is copied. The check
            // above then sends all later reads to the base class.
            this.connectionHash = new byte[8];
            if (value != null) {
                byte[] hash = this.connectionHash;
                if (value.length >= hash.length) {
                    System.arraycopy(value, 0, hash, 0, hash.length);
                    CasaLog.info("set connection hash: " + Utils.toHex(this.connectionHash));
                    int length = this.connectionHash.length;
                    // optional trailing bytes: unit id, flags, mtu, protocol version, high flags byte
                    if (hasUnitId()) {
                        // Each trailing field is read only if the value is long enough. The first
                        // missing one gets a default (unit id 0, flags 0, MTU 23 or protocol
                        // version 0) and ends parsing. Example: a 13-byte value with 0x05 at index
                        // 9 and 0x01 at index 12 gives flags 0x105.
                        if (value.length > length) {
                            setUnitId(value[length] & 0xff);
                            CasaLog.info("set bluetoothGateway unit id " + this.unitId);
                            int i2 = length + 1;
                            if (value.length > i2) {
                                this.flags = value[i2] & 0xff;
                                CasaLog.info(LogMessages.newBuilder("flags = ").append(String.format("%x", Integer.valueOf(this.flags))).toString());
                                int i3 = i2 + 1;
                                if (value.length > i3) {
                                    this.mtu = value[i3] & 0xff;
                                    CasaLog.info(LogMessages.newBuilder("mtu = ").append(this.mtu).toString());
                                    int i4 = i3 + 1;
                                    if (value.length > i4) {
                                        this.protocolVersion = value[i4] & 0xff;
                                        CasaLog.info(LogMessages.newBuilder("protocolVersion = ").append(this.protocolVersion).toString());
                                        int i5 = i4 + 1;
                                        if (value.length > i5) {
                                            // The high flags byte is OR'd into bits 8 to 15,
                                            // keeping the low byte read earlier.
                                            this.flags = this.flags | ((value[i5] & 0xff) << 8);
                                        }
                                    } else {
                                        this.protocolVersion = 0;
                                    }
                                } else {
                                    this.mtu = 23;
                                }
                            } else {
                                this.flags = 0;
                            }
                        } else {
                            setUnitId(0);
                        }
                    }
                }
            }
            // Runs after any successful read of this characteristic, whether or not the hash bytes
            // were copied.
            onHashRead(bluetoothGatt);
        } else {
            // A failed read marks readFailed and disconnects, but scheduleNext below still runs.
            this.readFailed = true;
            CasaLog.info(LogMessages.newBuilder("onCharacteristicRead ").append(bluetoothGatt.getDevice().getAddress()).append(" status = ").append(status).toString());
            disconnect();
        }
        // readFailed is a field that is not cleared here, so after one failure this path always
        // waits 1000 ms instead of 0.
        if (this.readFailed) {
            delay = 1000;
        }
        scheduleNext(delay);
    }

    @Override
    public void unpairWithCallback(StateCallback callback) {
        Network network = this.network;
        // Without a network or its pairing key, the callback gets false and the base unpair is
        // skipped; a null callback simply returns.
        if (network == null || network.pairingKey == null) {
            CasaLog.info("unpairWithCallback called with null or unpaired network");
            if (callback != null) {
                callback.onResult(false);
                return;
            }
            return;
        }
        super.unpairWithCallback(callback);
    }
}

/*
 * Plain holder that pairs a GattEvent kind with its status code and the characteristic or
 * descriptor involved. DeviceAction.handleEvent treats status 0 as success and reads the
 * characteristic value.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

// Used to notify the DeviceAction about an external GATT event.

public class DeviceEvent {
    public GattEvent action;
    public int status;

    public BluetoothGattCharacteristic characteristic;
    public BluetoothGattDescriptor descriptor;

    public DeviceEvent(GattEvent a_action) {
        super();
        this.action = a_action;
    }

    public String   toString() {
        return "DeviceEvent " + action + " ch=" + characteristic;
    }
}

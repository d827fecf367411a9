/*
 * Asks a BluetoothGatt to reconnect and logs whether connect() started the attempt.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGatt;

import app.util.CasaLog;

public final class ReconnectRunnable implements Runnable {
    public final BluetoothGatt gatt;

    public ReconnectRunnable(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        CasaLog.info("reconnect " + this.gatt.connect());
    }
}

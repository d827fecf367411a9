/*
 * Broadcast receiver that ties the connector's scanning to the Bluetooth adapter power state taken
 * from the broadcast extra. When the adapter turns on, it restarts scanning. When it turns off, it
 * stops scanning. Any other state only logs.
 */
package app.ble.gateway.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.CasaLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public class BluetoothStateReceiver extends BroadcastReceiver {

    public final BluetoothConnector connector;

    public BluetoothStateReceiver(BluetoothConnector bluetoothConnector) {
        this.connector = bluetoothConnector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getExtras().getInt("android.bluetooth.adapter.extra.STATE");
        CasaLog.info(this + " received " + intent + " state " + state);
        try {
            // 12 = BluetoothAdapter.STATE_ON, 10 = BluetoothAdapter.STATE_OFF
            if (state == 12) {
                CasaLog.info(this + " received bt on");
                // A scan callback still set means a scan may be running, so it is stopped before
                // startScan(false) begins a new one.
                BluetoothConnector bluetoothConnector = this.connector;
                if (bluetoothConnector.scanCallback != null) {
                    bluetoothConnector.stopScan();
                }
                this.connector.startScan(false);
            } else if (state == 10) {
                CasaLog.info(this + " received bt off");
                this.connector.stopScan();
            }
        } catch (Throwable th) {
            CasaLog.error(this + " onReceive " + th, th);
        }
    }
}

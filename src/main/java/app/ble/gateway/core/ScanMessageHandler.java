/*
 * Handles scan results posted to the connector's looper: a message with what 1 whose obj is an
 * Object[2] of a BluetoothDevice and advertisement bytes, with the RSSI in arg2, goes to
 * onScanResult.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import app.util.CasaLog;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class ScanMessageHandler implements Handler.Callback {
    public final BluetoothConnector connector;

    public ScanMessageHandler(BluetoothConnector connector) {
        this.connector = connector;
    }

    @Override
    public final boolean handleMessage(Message message) {
        BluetoothConnector connector = this.connector;
        if (message.what == 1) {
            Object obj = message.obj;
            if (obj != null) {
                Object[] data = ((Object[])obj);
                if (data.length == 2) {
                    BluetoothDevice device = (BluetoothDevice)(data[0]);
                    byte[] advData = (byte[])(data[1]);
                    int rssi = message.arg2;
                    try {
                        connector.onScanResult(device, rssi, advData);
                        return true;
                    }
                    catch (Throwable t) {
                        CasaLog.error(connector + " doScan " + t, t);
                        return true;
                    }
                }
            }
        }
        // Returning false lets the Handler's own handleMessage see other messages.
        return false;
    }

}

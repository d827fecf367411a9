/*
 * Run on its own thread, it turns that thread into a message loop whose handler passes scan
 * messages to ScanMessageHandler; loop() blocks until the looper quits.
 */
package app.ble.gateway.core;

import android.os.Handler;
import android.os.Looper;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class LooperStarter implements Runnable {
    public final BluetoothConnector connector;

    public LooperStarter(BluetoothConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void run() {
        BluetoothConnector connector = this.connector;
        Looper.prepare();
        connector.handler = new Handler(new ScanMessageHandler(connector));
        Looper.loop();
    }
}

/*
 * Thread body for a connector. It prepares a Looper on the calling thread, installs a Handler that
 * dispatches to a ScanMessageHandler for the connector, then blocks in the message loop.
 */
package app.ble.gateway.core;

import android.os.Handler;
import android.os.Looper;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class ConnectorLooper implements Runnable {

    public final BluetoothConnector    connector;

    public final void run() {
        BluetoothConnector connector = this.connector;
        // message loop of the connector thread
        Looper.prepare();
        // The Handler has to be created after prepare so it binds to this thread's looper. loop()
        // does not return until that looper quits.
        connector.handler = new Handler(new ScanMessageHandler(connector));
        Looper.loop();
    }

    public ConnectorLooper( BluetoothConnector a_connector) {
        this.connector = a_connector;
    }
}

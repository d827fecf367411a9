/*
 * Finishes one fixture load for a connector. On success with a received packet, it imports the
 * packet into the SensorState, stamps the load time, calls onLoaded and marks the fixture loaded.
 * On any failure it marks the connection's sensor state not found. Either way it then drops the
 * head of connector.pending and, when entries remain, calls sendNext to start the next one.
 */
package app.ble.gateway.core;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.model.SensorState;
import app.model.FixtureStatus;
import app.util.ByteReader;
import app.util.CasaLog;
import app.util.Utils;

public final class LoadFixtureCallback implements StateCallback {
    public final BluetoothConnector connector;
    public final DeviceConnection connection;
    public final SensorState fixture;

    public final void onResult(boolean success) {
        BluetoothConnector connector = this.connector;
        DeviceConnection connection = this.connection;
        SensorState fixture = this.fixture;

        // A missing packet counts as failure and marks the connection's fixture not found. An
        // import exception is logged and also marks it not found.
        if (success && connection.fixturePacket != null) {

            try {
                fixture.importFrom(new ByteReader(connection.fixturePacket));
                fixture.loadedAt = System.currentTimeMillis();
                fixture.onLoaded();
                // The loaded status is set only after import and onLoaded succeed. An exception in
                // either sends control to the catch block instead.
                fixture.status = FixtureStatus.FixtureStatusLoaded;
            } catch (Exception e) {
                CasaLog.error("failed to import fixture from packet " + Utils.toHex(connection.fixturePacket) + " got:" + e, e);
                connection.getSensorState().status = FixtureStatus.FixtureStatusNotFound;
            }
        } else {
            connection.getSensorState().status = FixtureStatus.FixtureStatusNotFound;
        }

        CasaLog.info(connector + "loadedConfig " + connection + " " + success);

        // Requires pending to be non-empty, because remove(0) throws on an empty list. sendNext is
        // called outside the lock and only when entries remain.
        synchronized (connector.pending) {
            connector.pending.remove(0);
            if (connector.pending.isEmpty()) {
                return;
            }
        }

        connector.sendNext();
    }

    public LoadFixtureCallback(BluetoothConnector connector, DeviceConnection connection, SensorState fixture) {
        this.connector = connector;
        this.connection = connection;
        this.fixture = fixture;
    }
}

/*
 * Timer tick that maintains the connector's device connections and decides when to rescan. Each
 * tick disconnects obsolete connections and those whose loaded fixture id differs from
 * currentFixtureId. It also gathers not-found connections and, when a crash check is due, flagged
 * ones. Each batch is handed to the connector's shared notFoundDevices or crashedDevices list only
 * if that list is empty, and reloadNotFound or restartCrashed is then triggered outside the lock.
 * Last, the tick counter decides whether to call rescan, which is skipped while any device or
 * network gateway is connecting.
 */
package app.ble.gateway.core;

import app.model.FixtureStatus;
import app.model.Network;
import app.model.SensorState;
import app.util.CasaLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class RescanTask extends TimerTask {

    public final BluetoothConnector connector;

    public RescanTask(BluetoothConnector bluetoothConnector) {
        this.connector = bluetoothConnector;
    }

    @Override
    public void run() {
        BluetoothConnector bluetoothConnector = this.connector;
        // When the scan timer is gone, scanning is paused or the domain is stopped, this tick does
        // nothing and scanTicks does not advance.
        if (bluetoothConnector.scanTimer != null && !bluetoothConnector.paused && !bluetoothConnector.domain.stopped) {
            // arrayList gathers not-found connections; arrayList2 gathers crashed ones.
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            List<DeviceConnection> connections = bluetoothConnector.getConnections();
            long currentTimeMillis = System.currentTimeMillis();
            // Crash checks run at most every 20 s and only while extended info is shown. Example:
            // with lastCrashCheck at 10000 and now at 35000, the gap is 25000, so the check runs.
            boolean checkCrashed = currentTimeMillis - bluetoothConnector.lastCrashCheck > 20000 && bluetoothConnector.domain.casa.settings.showsExtendedInfo();
            // getConnections must return an ArrayList, or this cast throws.
            Iterator it = ((ArrayList) connections).iterator();
            while (it.hasNext()) {
                DeviceConnection deviceConnection = (DeviceConnection) it.next();
                SensorState sensorState = deviceConnection.getSensorState();
                // The crash check further down runs for every connection, including one just
                // disconnected here.
                if (deviceConnection.isObsolete()) {
                    bluetoothConnector.disconnect(deviceConnection);
                } else if (sensorState != null) {
                    String expectedId = bluetoothConnector.currentFixtureId;
                    // The mismatch counts only for a loaded fixture with a non-null expected id,
                    // compared as the decimal string of sensorState.id. With expected "42", id 42
                    // is kept and id 17 is disconnected.
                    if (sensorState.status == FixtureStatus.FixtureStatusLoaded && expectedId != null ? !expectedId.equals(String.valueOf(sensorState.id)) : false) {
                        bluetoothConnector.disconnect(deviceConnection);
                    } else if (sensorState.status == FixtureStatus.FixtureStatusNotFound) {
                        arrayList.add(deviceConnection);
                    }
                }
                // bit 1 of the flags marks a crashed device
                if (checkCrashed && (deviceConnection.flags & 1) != 0) {
                    CasaLog.info(bluetoothConnector + " chrashed device " + deviceConnection);
                    arrayList2.add(deviceConnection);
                }
            }
            if (!arrayList.isEmpty()) {
                boolean added = false;
                // A batch enters the shared list only when that list is empty, so a batch found
                // while earlier ones are still pending is dropped.
                synchronized (bluetoothConnector.notFoundDevices) {
                    if (bluetoothConnector.notFoundDevices.isEmpty()) {
                        bluetoothConnector.notFoundDevices.addAll(arrayList);
                        added = true;
                    }
                }
                if (added) {
                    bluetoothConnector.reloadNotFound();
                }
            }
            if (!arrayList2.isEmpty()) {
                boolean added = false;
                synchronized (bluetoothConnector.crashedDevices) {
                    if (bluetoothConnector.crashedDevices.isEmpty()) {
                        bluetoothConnector.crashedDevices.addAll(arrayList2);
                        added = true;
                    }
                }
                if (added) {
                    // lastCrashCheck advances only when a batch is accepted, so a rejected batch
                    // is retried on the next due tick.
                    bluetoothConnector.lastCrashCheck = currentTimeMillis;
                    bluetoothConnector.restartCrashed();
                }
            }
            long sinceLastScan = currentTimeMillis - bluetoothConnector.lastScanTime;
            int ticks = bluetoothConnector.scanTicks;
            // ticks holds the count before the increment. From zero, the tenth tick sees ticks 9 >
            // 8 and is the first that can trigger a rescan, provided 8000 ms have passed or no
            // scan is running.
            bluetoothConnector.scanTicks = ticks + 1;
            if (ticks > 8 && (sinceLastScan >= 8000 || !bluetoothConnector.scanning)) {
                // The counter resets even when a rescan is skipped below for being busy, having no
                // callback or finding a connection in progress.
                bluetoothConnector.scanTicks = 0;
                if (!bluetoothConnector.busy && bluetoothConnector.scanCallback != null) {
                    Iterator it2 = ((ArrayList) bluetoothConnector.getConnections()).iterator();
                    boolean connecting = false;
                    while (it2.hasNext()) {
                        if (((DeviceConnection) it2.next()).connectionState == ConnectionState.ConnectionConnecting) {
                            connecting = true;
                        }
                    }
                    if (!connecting) {
                        // Network gateways are checked only when no device connection is
                        // connecting.
                        Iterator it3 = ((ArrayList) bluetoothConnector.domain.getNetworks()).iterator();
                        while (it3.hasNext()) {
                            BluetoothGateway gateway = ((Network) it3.next()).gateway.bluetooth;
                            if (gateway != null && gateway.connection.connectionState == ConnectionState.ConnectionConnecting) {
                                connecting = true;
                            }
                        }
                        if (!connecting) {
                            CasaLog.info("rescan fromLast=" + sinceLastScan);
                            bluetoothConnector.rescan();
                        }
                    }
                }
            }
        }
    }
}

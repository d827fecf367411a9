/*
 * Checks that a scan links to a paired simulated unit and keeps that link, giving it the unit's
 * ID, network ID and unit object and making it the gateway's Bluetooth connection. Scanning must
 * stop when Bluetooth turns off and resume when it turns on. A link to an unpaired advertiser
 * whose lastSeen is zeroed must be pruned.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import app.ble.gateway.core.DeviceConnection;
import ble.SimulatedUnit;

import org.junit.Test;

public class ScanTest extends BleTestCase {

    @Test
    public void scanFindsUnitsAndKeepsTheirLinks() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        DeviceConnection link = link(u);
        assertEquals(1, link.unitId);
        assertEquals(0x1A2B, link.networkId);
        assertSame(network.getUnit(1), link.unit);
        assertSame(link, network.gateway.bluetooth.connection);

        // The OFF broadcast must clear connector.scanCallback, and the ON broadcast after it must
        // set it again, so scanning survives a radio restart.
        casa.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await(() -> connector.scanCallback == null);
        casa.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        await(() -> connector.scanCallback != null);

        SimulatedUnit stranger = new SimulatedUnit(adapter, "C0:00:00:00:00:09", false);
        stranger.advertise();
        DeviceConnection other = link(stranger);
        // Zeroing lastSeen makes the link look unseen for a long time, so the connector drops it
        // from getConnections and its gatt is left null.
        other.lastSeen = 0;
        await(() -> !connector.getConnections().contains(other));
        assertNull(other.gatt);
    }
}

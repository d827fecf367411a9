package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.gateway.core.ConnectionState;
import app.ble.gateway.core.DeviceConnection;
import app.model.AccessRole;
import ble.SimulatedUnit;

import org.junit.Test;

public class SessionTest extends BleTestCase {

    @Test
    public void eccSessionAgreesKeyAndGrantsTheKeyStoreRole() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        DeviceConnection link = link(u);
        await(link::isAuthenticated);
        assertEquals(AccessRole.RoleAdmin, link.getAccessRole());
        assertTrue(u.authenticated);
    }

    @Test
    public void eccSessionWithAnotherKeyIsDenied() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        u.keys.put(1, new byte[16]);
        DeviceConnection link = link(u);
        await(link::isAuthenticated);
        assertEquals(AccessRole.RoleDenied, link.getAccessRole());
    }

    @Test
    public void legacySessionReadsTheConnectionCharacteristic() {
        SimulatedUnit u = paired(network.getUnit(2), false);
        u.unitId = 2;
        DeviceConnection link = link(u);
        await(() -> link.connectionState == ConnectionState.ConnectionOpened);
        assertEquals(158, link.mtu);
        assertEquals(2, link.unitId);
        assertTrue(link.conformant);
    }
}

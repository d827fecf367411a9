/*
 * Runs GatewayTest's two-unit network as a demo network, with the demo listener in gateway slot 2
 * as its only transport. Level changes, switch-off and a unit refresh act on the in-memory unit
 * state alone.
 */
package app.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cloud.CloudTestCase;
import app.core.Gateway;
import app.core.GatewayTest;
import app.model.BitState;
import app.model.FixtureControlType;
import app.model.Network;
import app.model.NetworkType;
import app.model.Unit;

import org.junit.Test;

public class DemoNetworkTest extends CloudTestCase {

    @Test
    public void demoNetworkChangesLevelsSwitchesOffAndRefreshesInMemory() throws Exception {
        Network network = GatewayTest.network(casa);
        // opened as a network preview opens it
        network.setNetworkType(NetworkType.NetworkTypeDemo);
        Gateway gateway = network.gateway;
        gateway.setListener(2, new DemoNetwork(network));
        // Unit 2 is online only after the gateway has been started.
        gateway.onStart();
        Unit unit = network.getUnit(2);
        assertTrue(unit.online);

        gateway.setDimmer(0.25f, null);
        assertEquals(0.25f, unit.getLevel(), 0.01f);
        gateway.switchOff(null);
        assertEquals(0.0f, unit.getLevel(), 0.0f);

        // a refresh applies the unit's preset (its colour source) again
        gateway.setPreset(2, null);
        // Overwrites the unit's state, so the check below shows what refreshUnit restores from
        // preset 2.
        unit.updateState(new BitState(2), unit.sceneId, true, true, 0, 0);
        gateway.refreshUnit(unit);
        assertEquals(2, unit.findControl(FixtureControlType.FixtureControlTypeColorSource).extractValue(unit.getState()));
    }
}

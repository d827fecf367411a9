package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.ble.gateway.core.NetworkConfiguration;
import app.core.GatewayState;
import app.model.BitState;
import app.model.FirmwareGrade;
import app.model.FixtureControl;
import app.model.Scene;
import app.model.Scene2;
import app.model.Unit;
import ble.SimulatedUnit;

import org.junit.Test;

public class ConfigTest extends BleTestCase {

    @Test
    public void configurationGoesAsEntriesCheckedAgainstTheListing() {
        network.firmwareGrade = FirmwareGrade.FirmwareGradeExtended;
        network.version = 3;
        for (Unit unit : network.getUnits()) {
            FixtureControl mode = new FixtureControl();
            mode.model = new BitState(new byte[]{(byte) 255});
            unit.fixtureControls.add(mode);
        }
        Scene2 scene = network.newScene(0);
        network.attachScene(scene, 0, false);
        Scene schedule = new Scene(network);
        schedule.sceneId = 1;
        network.addScene(schedule, false);

        SimulatedUnit u = paired(network.getUnit(1), true);
        link(u);
        int[] ids = {0x0001, 0x0002, 0x0100 | scene.sceneId, 0x0201, 0x0503, 0x0504};
        await(() -> {
            for (int id : ids) {
                if (!u.entries.containsKey(id)) {
                    return false;
                }
            }
            return true;
        });
        NetworkConfiguration config = network.gateway.bluetooth.configuration;
        await(() -> config.readyToSync);
        assertFalse(config.hasConflict());
        assertEquals(network.keyStore.toBytes().length, u.entries.get(0x0503).data.length);

        u.entries.get(0x0001).rev = 99;
        u.send(9, u.listing());
        await(() -> network.gateway.bluetooth.gatewayState == GatewayState.GatewayStateConflict);
    }
}

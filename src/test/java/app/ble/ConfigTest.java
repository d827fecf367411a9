/*
 * Checks how a network's configuration reaches a unit as numbered entries. The unit's entries are
 * checked against the expected ids and the key store's size. Raising the revision of one entry in
 * the unit's listing must put the gateway into conflict. A unit without the secure session still
 * gets its entries and takes a level command.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.ble.gateway.core.NetworkConfiguration;
import app.core.GatewayState;
import app.network.command.CommandType;
import app.model.FirmwareGrade;
import app.model.Scene;
import app.model.Scene2;
import ble.SimulatedUnit;

import org.json.JSONObject;
import org.junit.Test;

public class ConfigTest extends BleTestCase {

    @Test
    public void configurationGoesAsEntriesCheckedAgainstTheListing() {
        network.firmwareGrade = FirmwareGrade.FirmwareGradeExtended;
        network.version = 3;
        Scene2 scene = network.newScene(0);
        network.attachScene(scene, 0, false);
        Scene schedule = new Scene(network);
        schedule.sceneId = 1;
        network.addScene(schedule, false);

        SimulatedUnit u = paired(network.getUnit(1), true);
        link(u);
        // The scene's entry id is 0x0100 combined with its scene id, so a scene with id 0 gives
        // 0x0100.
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
        // Waiting for readyToSync first, so the conflict check sees the state after the sync.
        await(() -> config.readyToSync);
        assertFalse(config.hasConflict());
        // Entry 0x0503 carries data exactly as long as the network's key store bytes.
        assertEquals(network.keyStore.toBytes().length, u.entries.get(0x0503).data.length);

        // Raising the revision on the unit and sending its listing again makes the unit's copy
        // differ from the app's, which must end in GatewayStateConflict.
        u.entries.get(0x0001).rev = 99;
        u.send(9, u.listing());
        await(() -> network.gateway.bluetooth.gatewayState == GatewayState.GatewayStateConflict);
    }

    @Test
    public void regularGradeEntriesGoSignedToAUnitWithoutTheSecureSession() throws Exception {
        // the units' default mode takes its state from their fixture
        casa.domain.getFixture(7).fromJson(new JSONObject("{\"controls\":[{\"type\":\"dimmer\",\"name\":\"level\",\"length\":8}]}"));
        SimulatedUnit u = paired(network.getUnit(1), false);
        link(u);
        await(() -> u.entries.containsKey(0x0001) && u.entries.containsKey(0x0002));
        // The dimmer command's first element must be the all-units-level command type.
        network.gateway.setDimmer(0.5f, null);
        await(() -> u.commands.stream().anyMatch(c -> c[0] == CommandType.CommandTypeAllUnitsLevel.ordinal()));
    }
}

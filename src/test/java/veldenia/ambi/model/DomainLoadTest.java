/*
 * Saves one network holding a unit with a set value, a group containing that unit, a named scene,
 * a scheduled scene whose task points at it, a beacon bound to it and a pairing visibility time,
 * then starts the app again and reads the network back by its name. Besides plain values, the
 * assertSame checks require the group member, scene member, scheduled task and beacon to resolve
 * to the one loaded unit or scene instance, not to separate copies.
 */
package veldenia.ambi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Beacon;
import app.model.Cell;
import app.model.CellType;
import app.model.ConditionalSceneItem;
import app.model.ModelFixture;
import app.model.Network;
import app.model.NetworkTask;
import app.model.RegularScene;
import app.model.Scene;
import app.model.ScheduleTime;
import app.model.SensorState;
import app.model.Unit;
import veldenia.ambi.ui.Casa;

@RunWith(RobolectricTestRunner.class)
public class DomainLoadTest {
    @Test
    public void savedNetworkIsLoadedBackAtTheNextStart() throws Exception {
        // The first start only builds and saves; the second start further down gives a separate
        // domain that must find this network again.
        Casa casa = ModelFixture.start();
        Domain domain = casa.domain;
        Network network = ModelFixture.network(domain, "n1");
        SensorState lamp = ModelFixture.lamp(domain);
        Unit unit = ModelFixture.unit(network, 3, lamp);
        unit.setValue(1.0f);
        Cell group = new Cell(network, CellType.CellTypeGroup);
        group.id = 4;
        group.name = "Office";
        Cell member = new Cell(network, CellType.CellTypeUnit);
        member.unit = unit;
        // The member cell points at the unit, so after loading getGroup(4) must hand back the very
        // unit that getUnit(3) gives.
        group.addChild(member);
        network.rootCell.addChild(group);
        RegularScene scene = new RegularScene(network, domain);
        scene.name = "Bright";
        scene.addUnit(unit);
        network.attachScene(scene, 0, false);
        Scene schedule = new Scene(network);
        schedule.onTime = new ScheduleTime(casa);
        schedule.onTime.hour = 7;
        schedule.addTask(new ConditionalSceneItem(casa, scene));
        schedule.bumpVersion();
        Beacon beacon = new Beacon();
        beacon.setMajor(9);
        beacon.setScene(scene);
        network.settings.beacon = beacon;
        network.pairingSettings.visibilityTime = 40;
        // Saving is the last step, after every object above has been linked to the network.
        network.save();

        Domain next = ModelFixture.start().domain;
        assertNotNull(next.timer);
        assertTrue(network.busProcess instanceof NetworkTask);
        Network loaded = next.findNetwork("n1");
        Unit unit2 = loaded.getUnit(3);
        // The state set with setValue(1.0f) and the lamp's fixture must come back unchanged after
        // the round trip.
        assertEquals("ff00", unit2.state.toHex());
        assertEquals(7, unit2.fixture.id);
        assertSame(unit2, loaded.getGroup(4).getUnits().get(0));
        RegularScene scene2 = (RegularScene) loaded.findSceneByName("Bright");
        assertSame(unit2, scene2.members.get(0).unit);
        Scene schedule2 = loaded.getAllScenes().get(0);
        // The schedule is expected first among all scenes, with scene id 1.
        assertEquals(1, schedule2.sceneId);
        assertEquals(7, schedule2.onTime.hour);
        assertSame(scene2, schedule2.getTasks().get(0).scene);
        assertSame(scene2, loaded.settings.beacon.scene);
        assertEquals(9, loaded.settings.beacon.major);
        assertEquals(40, loaded.pairingSettings.visibilityTime);
    }
}

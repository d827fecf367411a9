/*
 * Checks that a group cell aggregates its unit cells: averaged level and temperature index, the on
 * state, and apply and select spreading to the units. It also checks locking a fixture control,
 * and the list of control items built for one unit.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class UnitGroupTest {
    @Test
    public void groupsAverageTheirUnitsAndListTheirControls() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        SensorState lamp = ModelFixture.lamp(domain);
        Unit on = ModelFixture.unit(network, 1, lamp);
        Unit off = ModelFixture.unit(network, 2, lamp);
        // Both unit cells hang under one group, and both units share the lamp fixture.
        Cell group = new Cell(network, CellType.CellTypeGroup);
        for (Unit unit : new Unit[]{on, off}) {
            Cell cell = new Cell(network, CellType.CellTypeUnit);
            cell.unit = unit;
            group.addChild(cell);
        }
        on.setValue(1.0f);
        on.setIndex(6500);
        off.setIndex(2700);
        // The group level is the mean of its units' levels: (1.0 + 0) / 2 = 0.5.
        assertEquals(0.5f, group.getLevel(), 0.001f);
        // getRevision averages the units' indexes: (6500 + 2700) / 2 = 4600.
        assertEquals(4600, group.getRevision());
        // One unit being on is enough for the group to count as on.
        assertTrue(group.isOn());
        group.apply();
        // apply on a group that is on leaves unit 1 off.
        assertFalse(on.isOn());
        group.select();
        // select then brings unit 2 to full level.
        assertEquals(1.0f, off.getLevel(), 0.001f);

        FixtureControl mode = new FixtureControl();
        mode.fixture = on;
        assertSame(on, mode.getFixtures().get(0));
        mode.setLocked(true);
        assertTrue(mode.locked);

        List<Describable> items = new ArrayList<>();
        FixtureControlItem.addFixtureControls(on, null, items);
        // The lamp fixture has two controls, so two items are added, and the first shows the
        // unit's name and its level.
        assertEquals(2, items.size());
        assertEquals("Unit 1: 100%", items.get(0).toString());
    }
}

/*
 * Builds a group on the group pages, with the linked simulated unit's lamp as its member, and
 * checks that a tap on the group's cell in the unit grid reaches the unit. The test walks back to
 * the main page with repeated back presses, then searches the grid's cells for the one of group
 * type.
 */
package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static app.ui.Screens.confirm;
import static app.ui.Screens.dialog;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import app.ble.BleTestCase;
import app.model.CellType;
import app.model.Unit;
import app.ui.handlers.GroupPage;
import app.ui.handlers.SelectionPage;
import app.ui.handlers.TouchDispatcher;
import app.ui.handlers.UnitEditPage;
import ble.SimulatedUnit;
import veldenia.tridonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void aGroupMadeOnTheGroupPagesSwitchesItsLampAtTheUnit() throws Exception {
        Screens s = new Screens(true);
        Unit lamp = s.unit(1, "Lamp", true, "dimmer");
        SimulatedUnit unit = s.link(lamp);
        s.tab(6010);
        s.bar("edit");
        s.bar("groups");
        GroupPage page = (GroupPage) s.page();
        s.bar("add");
        ((EditText) dialog().findViewById(R.id.scene_name)).setText("Kitchen");
        confirm();
        // The members entry opens a selection page; clicking its first row adds the lamp, the only
        // unit.
        clickTag(page.getView(), "members");
        ((SelectionPage) s.page()).rows.getChildAt(0).performClick();
        s.bar("done");
        // Steps back however many pages were opened until the main page is on top.
        while (s.page() != s.main) {
            s.bar("back");
        }
        s.bar("done");

        // a tap on the group's cell switches its lamp on at the unit
        TouchDispatcher group = null;
        // Keeps the last cell of group type; with no such cell group stays null and the test stops
        // at the next line.
        for (TouchDispatcher cell : ((UnitEditPage) s.main.getUnitPage()).adapter.getItems()) {
            if (cell.cell.type == CellType.CellTypeGroup) {
                group = cell;
            }
        }
        assertEquals("Kitchen", group.cell.name);
        click(group.icon);
        // Passes once the simulated unit holds a state for unit 1 whose first byte is not zero.
        BleTestCase.await(() -> unit.states.containsKey(1) && unit.states.get(1)[0] != 0);
    }
}

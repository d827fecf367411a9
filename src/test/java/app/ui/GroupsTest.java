package app.ui;

import static app.ui.Screens.clickTag;
import static app.ui.Screens.confirm;
import static app.ui.Screens.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.model.Cell;
import app.model.CellType;
import app.model.Unit;
import app.ui.handlers.GroupPage;
import app.ui.handlers.SelectionPage;
import veldenia.tridonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void groupIsCreatedNamedAndFilled() throws Exception {
        Screens s = new Screens();
        Unit lamp = s.unit(1, "Lamp", true, "dimmer");
        s.tab(6010);
        s.bar("edit");
        s.bar("groups");
        GroupPage page = (GroupPage) s.page();
        s.bar("add");
        ((EditText) dialog().findViewById(R.id.scene_name)).setText("Kitchen");
        confirm();
        Cell group = s.network.rootCell.findCell(CellType.CellTypeGroup, false);
        assertEquals("Kitchen", group.name);
        assertEquals(group, page.currentCell);
        assertTrue(group.id > 0);

        clickTag(page.getView(), "members");
        SelectionPage units = (SelectionPage) s.page();
        units.rows.getChildAt(0).performClick();
        s.bar("done");
        assertEquals(1, group.getUnits().size());
        assertEquals(lamp, group.getUnits().get(0));
    }
}

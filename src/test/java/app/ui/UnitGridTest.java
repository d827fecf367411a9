/*
 * Walks one unit through the unit grid: a tap, a dimming drag, its own page with colour, identify
 * and rename, then edit mode adding and removing units. A simulated unit linked over Bluetooth
 * shows that level and colour reach the unit, and the saved file shows the state is kept.
 */
package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static app.ui.Screens.confirm;
import static app.ui.Screens.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.EditText;

import app.ble.BleTestCase;
import app.model.Cell;
import app.model.Unit;
import app.ui.handlers.TouchDispatcher;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.UnitPage;
import ble.SimulatedUnit;
import veldenia.tridonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnitGridTest {

    @Test
    public void gridSwitchesDimsColoursIdentifiesRenamesAndEditsUnits() throws Exception {
        Screens s = new Screens(true);
        Unit lamp = s.unit(1, "Lamp", true, "dimmer", "rgb");
        // Spare has no cell, so it is the one unit the add picker later offers.
        Unit spare = s.unit(2, "Spare", false, "dimmer");
        SimulatedUnit unit = s.link(lamp);
        s.tab(6010);
        UnitEditPage grid = (UnitEditPage) s.main.getUnitPage();
        TouchDispatcher cell = grid.adapter.getItems().get(0);
        assertEquals(lamp, cell.unit);

        // a tap switches, a long press opens the dimmer and the drag dims
        click(cell.icon);
        assertTrue(lamp.isOn());
        // A known start level of 0.2 for the drag below.
        lamp.setValue(0.2f);
        assertTrue(cell.icon.performLongClick());
        assertNotNull(s.casa.ui.unitPopup);
        // The finger moves from y 400 up to y 340, 60 pixels, which must raise the level above
        // 0.3.
        cell.onTouch(cell.icon, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        cell.onTouch(cell.icon, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 340, 0));
        assertTrue(lamp.getLevel() > 0.3f);
        // The unit's first state byte must pass 0.3 * 255 = 76.5; the & 0xFF reads it unsigned.
        BleTestCase.await(() -> unit.states.containsKey(1) && (unit.states.get(1)[0] & 0xFF) > 0.3f * 255);
        cell.onTouch(cell.icon, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 340, 0));
        assertNull(s.casa.ui.unitPopup);

        // the name opens the unit's page: colour, identify and rename
        click(cell.label);
        UnitPage page = (UnitPage) s.page();
        assertEquals(lamp, page.unit);
        page.colorPicker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNotEquals(Color.WHITE, lamp.getValue());
        // the unit takes the level and colour, and the network's file keeps them
        BleTestCase.await(() -> Arrays.equals(lamp.getState().toBytes(), unit.states.get(1)));
        s.awaitSaved("\"state\":\"" + lamp.getState().toHex() + "\"");
        clickTag(page.getView(), "identify");
        ((EditText) dialog().findViewById(R.id.scene_name)).setText("Desk");
        confirm();
        assertEquals("Desk", lamp.name);

        // edit mode adds the unit no cell shows, and removes one
        s.bar("back");
        s.bar("edit");
        grid = (UnitEditPage) s.main.getUnitPage();
        s.bar("add");
        UnitEditPage picker = (UnitEditPage) s.page();
        // Lamp already has a cell, so the picker lists only Spare.
        assertEquals(1, picker.adapter.getItems().size());
        click(picker.adapter.getItems().get(0).icon);
        assertTrue(s.network.rootCell.countUses(spare) == 1);
        grid = (UnitEditPage) s.main.getUnitPage();
        // In edit mode a tap on the lamp's cell asks for confirmation; confirming removes the unit
        // from the network and from every cell.
        click(grid.adapter.getItems().get(0).icon);
        confirm();
        assertFalse(s.network.getUnits().contains(lamp));
        for (Cell c : s.network.rootCell.getChildren()) {
            assertNotEquals(lamp, c.unit);
        }
    }
}

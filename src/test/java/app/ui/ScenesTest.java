/*
 * Creates scenes through the new-scene dialog and drives them: a regular scene gets the lamp as
 * member at 40%, is sent to and applied on the simulated unit, renamed, given a fade time and
 * deleted; animation and conditional scenes open their own pages; steps of an animation are
 * reordered by dragging. create fills the dialog and waits for the scene page, which opens after a
 * delay.
 */
package app.ui;

import static app.ui.Screens.clickTag;
import static app.ui.Screens.confirm;
import static app.ui.Screens.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.ble.BleTestCase;
import app.model.ConditionalScene;
import app.model.RegularScene;
import app.model.Scene2;
import app.model.SceneCondition;
import app.model.Unit;
import app.ui.handlers.BasePage;
import app.ui.handlers.SceneEditPage;
import app.ui.handlers.SceneGridFragment;
import app.ui.handlers.SceneListPage;
import app.ui.handlers.SceneNameAdapter;
import app.ui.handlers.SceneSettingsFragment;
import app.ui.handlers.SelectionPage;
import app.ui.handlers.SettingPage;
import ble.SimulatedUnit;
import veldenia.tridonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    /**
     * Picks the kind (1 regular, 2 animation, 3 conditional) in the new-scene dialog, named name.
     */
    static BasePage create(Screens s, int kind, String name) throws Exception {
        // Taken before "add" so its editing flag can be checked once the scene opens.
        SceneGridFragment grid = s.main.getScenePage();
        s.bar("add");
        RecyclerView list = (RecyclerView) dialog().findViewById(R.id.scene_list);
        // The dialog's list is measured and laid out at 480 by 800 by hand; before layout
        // findViewHolderForAdapterPosition finds no holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((SceneNameAdapter.SceneNameHolder) list.findViewHolderForAdapterPosition(0)).nameField.setText(name);
        list.findViewHolderForAdapterPosition(kind).itemView.performClick();
        // the scene opens after a delay on the model thread
        for (int i = 0; i < 100 && s.page() == s.main; i++) {
            Thread.sleep(50);
        }
        assertTrue(grid.editing);
        return s.page();
    }

    @Test
    public void scenesAreCreatedFilledAppliedRenamedSetAndDeleted() throws Exception {
        Screens s = new Screens(true);
        Unit lamp = s.unit(1, "Lamp", true, "dimmer");
        SimulatedUnit unit = s.link(lamp);
        s.tab(6020);
        s.bar("edit");

        SceneEditPage page = (SceneEditPage) create(s, 1, "Reading");
        Scene2 scene = page.scene;
        assertEquals("Reading", scene.name);
        assertTrue(s.network.getScenes().contains(scene));
        clickTag(page.getView(), "members");
        SelectionPage units = (SelectionPage) s.page();
        ((View) units.rows.getChildAt(0)).performClick();
        s.bar("done");
        assertTrue(scene.containsUnit(lamp));
        // the member's level: typed into its row, taken into the scene
        View value = page.getView().findViewById(R.id.device_control_value);
        // The value opens a dialog whose text field sets the level.
        Screens.click(value);
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("40");
        confirm();
        // the scene's contents (the member at 40%) reach the unit, which recalls them
        BleTestCase.await(() -> unit.entries.containsKey(0x0100 | scene.sceneId) && unit.entries.get(0x0100 | scene.sceneId).data.length > 4
                && (unit.entries.get(0x0100 | scene.sceneId).data[4] & 0xFF) == 102);
        lamp.setValue(0);
        // The unit is confirmed off before apply, so the level below can only come from the
        // recall.
        BleTestCase.await(() -> unit.states.containsKey(1) && unit.states.get(1)[0] == 0);
        clickTag(page.getView(), "apply");
        // The unit receives level 102, and the app's lamp then reads 0.4.
        BleTestCase.await(() -> unit.levels.getOrDefault(1, 0) == 102);
        BleTestCase.await(() -> Math.abs(lamp.getLevel() - 0.4f) < 0.01f);
        clickTag(page.getView(), "rename");
        ((EditText) dialog().findViewById(R.id.scene_name)).setText("Read");
        confirm();
        assertEquals("Read", scene.name);
        clickTag(page.getView(), "settings");
        SceneSettingsFragment settings = (SceneSettingsFragment) s.page();
        clickTag(settings.getView(), "fade");
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("7");
        confirm();
        assertEquals(7, ((RegularScene) scene).fadeTime);
        s.bar("back");
        // the member's row, built again on the way back, shows its level
        assertEquals(400, ((SeekBar) page.getView().findViewById(R.id.device_control_slider)).getProgress());
        clickTag(page.getView(), "delete");
        confirm();
        assertFalse(s.network.getScenes().contains(scene));

        // Kind 2 opens a list page for the animation's steps.
        assertTrue(create(s, 2, "Party") instanceof SceneListPage);
        s.bar("back");
        SettingPage conditional = (SettingPage) create(s, 3, "Day");
        List<SceneCondition> conditions = ((ConditionalScene) conditional.scene).getConditionsList();
        // A new conditional scene starts with two conditions, at hours 8 and 18.
        assertEquals(2, conditions.size());
        assertEquals(8, conditions.get(0).cache.hour);
        assertEquals(18, conditions.get(1).cache.hour);
    }

    @Test
    public void animationStepsAreDraggedIntoPlace() throws Exception {
        Screens s = new Screens();
        s.tab(6020);
        s.bar("edit");
        create(s, 1, "Dusk");
        s.bar("back");
        create(s, 1, "Night");
        s.bar("back");
        SceneListPage steps = (SceneListPage) create(s, 2, "Party");
        // Each pass adds a step from row i of the selection page: Dusk first, then Night.
        for (int i = 0; i < 2; i++) {
            s.bar("add");
            Screens.click(((SelectionPage) s.page()).rows.getChildAt(i));
        }
        View dusk = steps.rows.getChildAt(0);
        View night = steps.rows.getChildAt(1);
        // A long click on Night starts the drag.
        assertTrue(night.performLongClick());
        // Night picked up and dropped onto Dusk takes its place
        steps.rows.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, night.getTag(), null, null, null, null, false));
        // Dropped at x 1, one pixel below Dusk's top, so the drop lands on Dusk's row.
        steps.rows.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 1, dusk.getTop() + 1, 0, 0, 0, night.getTag(), null, null, null, null, false));
        assertEquals("Night", steps.scene.getConditions().get(0).scene.name);
        assertEquals(night, steps.rows.getChildAt(0));
    }
}

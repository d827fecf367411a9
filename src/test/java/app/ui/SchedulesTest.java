/*
 * Drives the timer screens through Screens and checks the results in the model, in the saved
 * network file and in a linked simulated unit. One test picks a time zone under one default zone,
 * then starts a fresh activity under another and reads the zone back. The other test creates a
 * timer, edits it, and puts a daylight point on a scene's graph. Each UI step idles the main
 * looper before the next assert.
 */
package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static app.ui.Screens.confirm;
import static app.ui.Screens.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.EditText;

import app.ble.BleTestCase;
import app.model.DaylightMode;
import app.model.RegularScene;
import app.model.Scene;
import app.model.TimeWeekday;
import app.ui.handlers.EventPage;
import app.ui.handlers.FilterPage;
import app.ui.handlers.SceneEditPage;
import app.ui.handlers.SceneSettingsFragment;
import app.ui.handlers.SchedulePage;
import ble.SimulatedUnit;
import veldenia.ambi.ui.Casa;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    /**
     * Sets the most recent dialog, which must be a TimePickerDialog, to the given time and presses
     * its positive button; the idle lets the page apply the time before the caller reads it.
     */
    static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void theTimeZoneChosenOnTheTimersPageIsKeptOverARestart() throws Exception {
        // The JVM-wide default zone is kept here and restored in the finally block, so the zones
        // set below do not reach later tests.
        TimeZone phone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Japan"));
            Screens s = new Screens();
            s.tab(6020);
            s.bar("timers");
            clickTag(s.page().getView(), "zone");
            confirm();
            s.awaitSaved("\"timeZone\":\"Japan\"");

            // the app started again in another zone reads the network's zone from its file
            TimeZone.setDefault(TimeZone.getTimeZone("Portugal"));
            Casa casa = Robolectric.buildActivity(Casa.class).setup().get();
            assertEquals("Japan", casa.domain.getNetworks().get(0).timeZone.getID());
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void timerIsCreatedAndEditedAndTheDaylightGraphTakesPoints() throws Exception {
        Screens s = new Screens(true);
        SimulatedUnit unit = s.link(s.unit(1, "Lamp", true, "dimmer"));
        RegularScene evening = new RegularScene(s.network, s.casa.domain);
        evening.name = "Evening";
        s.network.attachScene(evening, 0, false);
        s.tab(6020);
        s.bar("timers");
        SchedulePage timers = (SchedulePage) s.page();
        s.bar("add");
        EventPage page = (EventPage) s.page();
        // A new timer starts with an on hour of 9 and an off hour of 21 before anything is picked.
        assertEquals(9, page.scene.onTime.hour);
        assertEquals(21, page.scene.offTime.hour);
        clickTag(page.getView(), "start");
        pickTime(7, 30);
        clickTag(page.getView(), "duration");
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("45");
        // Confirming with 45 sets the timer's delay to 45, and the asserts below show that a timer
        // with a duration has no end time.
        confirm();
        clickTag(page.getView(), TimeWeekday.TimeWeekdaySun);
        s.bar("done");
        assertEquals(1, s.network.schedules.size());
        Scene timer = s.network.schedules.get(0);
        assertEquals(7, timer.onTime.hour);
        assertEquals(30, timer.onTime.minute);
        assertNull(timer.offTime);
        assertEquals(45, timer.delay);
        assertEquals(126, timer.onTime.weekdays);
        // the timer goes to the unit, and again once edited
        BleTestCase.await(() -> unit.entries.containsKey(0x0200 | timer.sceneId));
        // The revision is read once, so the wait after the edit can tell the re-sent entry by a
        // higher revision.
        int rev = unit.entries.get(0x0200 | timer.sceneId).rev;

        click(timers.rows.getChildAt(1));
        page = (EventPage) s.page();
        clickTag(page.getView(), "end");
        pickTime(22, 0);
        s.bar("done");
        // Picking an end time sets offTime and clears the delay to 0, so a timer keeps either an
        // end time or a duration.
        assertEquals(22, timer.offTime.hour);
        assertEquals(0, timer.delay);
        BleTestCase.await(() -> unit.entries.get(0x0200 | timer.sceneId).rev > rev);

        // the daylight filter of a scene: on, and a point on its graph
        s.bar("back");
        s.bar("edit");
        click(s.main.getScenePage().tiles.get(0).button);
        SceneEditPage scene = (SceneEditPage) s.page();
        clickTag(scene.getView(), "settings");
        clickTag(((SceneSettingsFragment) s.page()).getView(), "daylight");
        FilterPage filter = (FilterPage) s.page();
        filter.toggle.setChecked(true);
        assertEquals(DaylightMode.DaylightModeOpenLoop, evening.daylightMode);
        // The graph view gets a 200 by 100 size, which the touch needs to be turned into a point.
        filter.graphView.layout(0, 0, 200, 100);
        // A lone ACTION_UP at (100, 25) adds one point; the asserts expect x = 100 / 200 = 0.5 and
        // y = 1 - 25 / 100 = 0.75, so y counts up from the bottom edge.
        filter.graphView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 25, 0));
        s.bar("done");
        assertEquals(1, evening.graph.size());
        assertEquals(0.5f, evening.graph.get(0).x, 0.01f);
        assertEquals(0.75f, evening.graph.get(0).y, 0.01f);
    }
}

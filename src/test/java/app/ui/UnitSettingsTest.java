/*
 * Sets a presence sensor's timeout, a wall switch's button action and several toggle pages through
 * the unit screens. Each value is checked in the model, in the saved network file and, where units
 * store it, in the entries of the one linked simulated unit. Only the sensor is linked, and the
 * switch's entry is read from it by key and revision.
 */
package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static app.ui.Screens.confirm;
import static app.ui.Screens.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.ble.BleTestCase;
import app.model.ActionParameter;
import app.model.ControlActionType;
import app.model.ControlMode;
import app.model.Network;
import app.model.RegularScene;
import app.model.Unit;
import app.ui.handlers.ActionEditPage;
import app.ui.handlers.ModePage;
import app.ui.handlers.SelectionPage;
import app.ui.handlers.SettingsPage;
import app.ui.handlers.SwitchPage;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.UnitPage;
import ble.SimulatedUnit;
import veldenia.tridonic.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {

    @Test
    public void sensorTimeoutIsSavedAndSwitchActionReachesTheUnit() throws Exception {
        Screens s = new Screens(true);
        Unit sensor = s.unit(1, "Sensor", true, "presence");
        Unit wallSwitch = s.unit(2, "Switch", true, "button");
        RegularScene night = new RegularScene(s.network, s.casa.domain);
        night.name = "Night";
        s.network.attachScene(night, 0, false);
        SimulatedUnit gateway = s.link(sensor);
        // Both entries must exist before the switch's revision is taken, so the later wait can
        // tell the updated entry by a higher revision.
        BleTestCase.await(() -> gateway.entries.containsKey(0x0001) && gateway.entries.containsKey(0x0002));
        int switchRev = gateway.entries.get(0x0002).rev;
        s.tab(6010);
        UnitEditPage grid = (UnitEditPage) s.main.getUnitPage();

        click(grid.adapter.getItems().get(0).label);
        UnitPage page = (UnitPage) s.page();
        clickTag(page.getView(), "timeout");
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("420");
        // 420 typed into the dialog becomes a timeout of 7 minutes, 420 / 60, which the file saves
        // as "timeout":7.
        confirm();
        assertEquals(7, sensor.timeoutMinutes);
        s.awaitSaved("\"timeout\":7");

        s.bar("back");
        grid = (UnitEditPage) s.main.getUnitPage();
        // Item 1 of the grid is the switch, after the sensor at item 0.
        click(grid.adapter.getItems().get(1).label);
        page = (UnitPage) s.page();
        clickTag(page.getView(), "button0");
        ActionEditPage actions = (ActionEditPage) s.page();
        clickTag(actions.getView(), "type");
        // The position passed is the enum ordinal, so the dialog's rows follow ControlActionType's
        // order.
        dialog().getListView().performItemClick(null, ControlActionType.ControlActionTypeControlScene.ordinal(), 0);
        Screens.idle();
        clickTag(actions.getView(), ActionParameter.ActionParameterScene);
        SelectionPage scenes = (SelectionPage) s.page();
        clickTag(scenes.getView(), night);
        assertEquals(night, wallSwitch.getAction(0).parameters.get(ActionParameter.ActionParameterScene));
        // the switch's entry holds the button's action: its type, then the one unit it names
        String action = new String(new byte[] {(byte) ControlActionType.ControlActionTypeControlScene.ordinal(), 1, 2}, StandardCharsets.ISO_8859_1);
        BleTestCase.await(() -> gateway.entries.get(0x0002).rev > switchRev && new String(gateway.entries.get(0x0002).data, StandardCharsets.ISO_8859_1).contains(action));
        s.awaitSaved("ActionParameterScene");
        // a network read from the saved file has the button's action back
        Network again = s.casa.domain.createNetwork();
        again.uuid = s.network.uuid;
        again.retryLoad(null);
        assertEquals("Night", ((RegularScene) again.getUnit(2).getAction(0).parameters.get(ActionParameter.ActionParameterScene)).name);
    }

    @Test
    public void togglePagesAreSentAndSaved() throws Exception {
        Screens s = new Screens(true);
        s.network.version = 3;
        Unit sensor = s.unit(1, "Sensor", true, "presence");
        Unit wallSwitch = s.unit(2, "Switch", true, "button");
        SimulatedUnit gateway = s.link(sensor);
        s.tab(6010);

        // the absence mode of the network's sensors goes to the units with the control settings
        click(((UnitEditPage) s.main.getUnitPage()).adapter.getItems().get(0).label);
        clickTag(s.page().getView(), "sensors");
        s.bar("mode");
        ModePage mode = (ModePage) s.page();
        click(mode.modeRow.findViewById(R.id.device_control_switch));
        assertEquals(ControlMode.ControlModeAbsence, s.network.getSettings().control.controlMode);
        // The bits under mask 0x1C in the entry's second byte must hold 2, that is 2 << 2 = 8 once
        // masked.
        BleTestCase.await(() -> gateway.entries.containsKey(0x0502) && (gateway.entries.get(0x0502).data[1] & 0x1C) == 2 << 2);

        // a press on the switch no longer toggles
        while (s.page() != s.main) {
            s.bar("back");
        }
        click(((UnitEditPage) s.main.getUnitPage()).adapter.getItems().get(1).label);
        clickTag(s.page().getView(), "toggle");
        // This switch sets the wall switch's toggleDisabled flag, checked in the model and then in
        // the saved file.
        click(((SwitchPage) s.page()).getView().findViewById(R.id.device_control_switch));
        assertTrue(wallSwitch.getSwitchConfig().toggleDisabled);
        s.awaitSaved("\"toggleDisabled\":true");

        // the network's timers are switched on
        while (s.page() != s.main) {
            s.bar("back");
        }
        s.tab(6020);
        s.bar("timers");
        s.bar("settings");
        // The settings page's switch turns timersEnabled on for the network.
        click(((SettingsPage) s.page()).row.findViewById(R.id.device_control_switch));
        assertTrue(s.network.timersEnabled);
        s.awaitSaved("\"timersEnabled\":true");
    }
}

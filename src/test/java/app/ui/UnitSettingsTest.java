package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static app.ui.Screens.confirm;
import static app.ui.Screens.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.model.ActionParameter;
import app.model.ControlActionType;
import app.model.RegularScene;
import app.model.Unit;
import app.ui.handlers.ActionEditPage;
import app.ui.handlers.SelectionPage;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.UnitPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {

    @Test
    public void sensorTimeoutAndSwitchActionAreSavedToTheNetwork() throws Exception {
        Screens s = new Screens();
        Unit sensor = s.unit(1, "Sensor", true, "presence");
        Unit wallSwitch = s.unit(2, "Switch", true, "button");
        RegularScene evening = new RegularScene(s.network, s.casa.domain);
        evening.name = "Evening";
        s.network.attachScene(evening, 0, false);
        s.tab(6010);
        UnitEditPage grid = (UnitEditPage) s.main.getUnitPage();

        click(grid.adapter.getItems().get(0).label);
        UnitPage page = (UnitPage) s.page();
        clickTag(page.getView(), "timeout");
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("300");
        confirm();
        assertEquals(5, sensor.timeoutMinutes);
        assertTrue(s.network.toJson().toString().contains("\"timeout\":5"));

        s.bar("back");
        grid = (UnitEditPage) s.main.getUnitPage();
        click(grid.adapter.getItems().get(1).label);
        page = (UnitPage) s.page();
        clickTag(page.getView(), "button0");
        ActionEditPage actions = (ActionEditPage) s.page();
        clickTag(actions.getView(), "type");
        dialog().getListView().performItemClick(null, ControlActionType.ControlActionTypeControlScene.ordinal(), 0);
        Screens.idle();
        clickTag(actions.getView(), ActionParameter.ActionParameterScene);
        SelectionPage scenes = (SelectionPage) s.page();
        clickTag(scenes.getView(), evening);
        assertEquals(ControlActionType.ControlActionTypeControlScene, wallSwitch.getAction(0).getActionType());
        assertEquals(evening, wallSwitch.getAction(0).parameters.get(ActionParameter.ActionParameterScene));
        assertTrue(s.network.toJson().toString().contains("ActionParameterScene"));
    }
}

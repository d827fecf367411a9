package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.model.Unit;
import app.ui.handlers.DaliDetailPage;
import app.ui.handlers.DaliDevicePage;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.UnitPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaliScreenTest {
    @Test
    public void busDevicesAreListedOpenedAndCleared() throws Exception {
        Screens s = new Screens();
        Unit unit = s.unit(1, "Ceiling", true, "dimmer");
        unit.fixture.fixture = "DALI/ECG";
        DaliBus bus = unit.getBus();
        DaliDevice gear = new DaliDevice(bus, 3, null);
        gear.setStatus(new byte[]{4});
        bus.addDevice(gear);

        s.tab(6010);
        UnitEditPage grid = (UnitEditPage) s.main.getUnitPage();
        click(grid.adapter.getItems().get(0).label);
        UnitPage page = (UnitPage) s.page();
        clickTag(page.getView(), "dali");
        DaliDevicePage dali = (DaliDevicePage) s.page();
        View row = dali.getView().findViewWithTag(gear.key);
        assertNotNull(row);

        click(row);
        DaliDetailPage detail = (DaliDetailPage) s.page();
        assertSame(gear, detail.device);
        s.bar("back");

        s.bar("clear");
        assertEquals(0, bus.getDeviceCount());
        Screens.idle();
        assertNull(dali.getView().findViewWithTag(gear.key));
    }
}

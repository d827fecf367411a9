package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ble.BleTestCase;
import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.UnpairState;
import app.model.Cell;
import app.model.CellType;
import app.model.Unit;
import app.ui.handlers.MainFragment;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.UnitPage;
import app.ui.handlers.UnpairPage;
import ble.SimulatedUnit;
import veldenia.tridonic.R;

import org.junit.Test;

public class UnpairScreenTest extends BleTestCase {
    @Test
    public void unitIsUnpairedFromItsPage() {
        Unit unit = network.getUnit(1);
        Cell cell = new Cell(network, CellType.CellTypeUnit);
        cell.unit = unit;
        cell.id = 1;
        network.rootCell.addChild(cell);
        SimulatedUnit lamp = paired(unit, true);
        DeviceConnection link = link(lamp);
        await(link::isAuthenticated);
        assertSame(link, unit.getDevice());

        casa.ui.showNetworkPage(network, false);
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        main.navigation.setSelectedItemId(6010);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.click(((UnitEditPage) main.getUnitPage()).adapter.getItems().get(0).label);
        UnitPage page = (UnitPage) casa.ui.getCurrentPage();
        Screens.clickTag(page.getView(), "unpairPage");
        UnpairPage unpair = (UnpairPage) casa.ui.getCurrentPage();
        Screens.click(unpair.getView().findViewById(R.id.unpair_start));

        await(() -> unpair.unpairState == UnpairState.UnpairStateSucceeded);
        assertEquals(0, lamp.networkId);
    }
}

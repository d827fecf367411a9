/*
 * Pairs a simulated new unit through the unit grid's edit mode: the found device is picked, named
 * "Porch" and confirmed, then the test checks that it joined the network as unit 3 with the
 * network's key, sits once in the root cell and authenticates the app. The network, adapter, casa,
 * KEY, await and link come from BleTestCase.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import app.ble.BleTestCase;
import app.model.Cell;
import app.model.CellType;
import app.model.Unit;
import app.ui.handlers.MainFragment;
import app.ui.handlers.PairingPage;
import ble.SimulatedUnit;
import veldenia.tridonic.R;

import org.junit.Test;

public class PairingScreenTest extends BleTestCase {
    @Test
    public void newUnitIsPairedIntoTheNetworkAndNamed() {
        // Gives each existing unit a cell in the root, its id the unit's id, so all units are
        // shown before adding.
        for (Unit unit : network.getUnits()) {
            Cell cell = new Cell(network, CellType.CellTypeUnit);
            cell.unit = unit;
            cell.id = unit.id;
            network.rootCell.addChild(cell);
        }
        SimulatedUnit lamp = new SimulatedUnit(adapter, "C0:00:00:00:00:09", true);
        lamp.advertise();

        // the unit grid's edit mode adds units: with all of them shown, by pairing new ones
        casa.ui.showNetworkPage(network, false);
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        main.navigation.setSelectedItemId(6010);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.click(casa.ui.actionBarHost.buttons.findViewWithTag("edit"));
        Screens.click(casa.ui.actionBarHost.buttons.findViewWithTag("add"));
        PairingPage page = (PairingPage) casa.ui.getCurrentPage();
        // Waits until the scan lists exactly one found device, the advertising simulated unit.
        await(() -> page.foundDevices.size() == 1);

        Screens.click(((ViewGroup) page.getView().findViewById(R.id.found_devices)).getChildAt(0));
        ((EditText) Screens.dialog().findViewById(R.id.scene_name)).setText("Porch");
        Screens.confirm();
        // A second dialog follows the naming dialog; its positive button starts the pairing.
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> network.getUnit(3) != null && "Porch".equals(network.getUnit(3).name));
        Screens.idle();
        Unit unit = network.getUnit(3);
        // The simulated unit took the network's identifier, unit id 3 and the network key in slot
        // 1.
        assertEquals(network.identifier, lamp.networkId);
        assertEquals(3, lamp.unitId);
        assertArrayEquals(KEY, lamp.keys.get(1));
        // The new unit was placed in the cell tree once, not twice.
        assertEquals(1, network.rootCell.countUses(unit));
        // a member now: it lets the app in with the network's admin key
        await(() -> lamp.authenticated);
        assertSame(unit, link(lamp).unit);
    }
}

package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.location.LocationManager;
import android.view.View;

import app.ble.BleTestCase;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.model.AccessRole;
import app.model.FixtureAddress;
import app.model.KeyStore;
import app.model.Unit;
import app.ui.handlers.DaliDetailPage;
import app.ui.handlers.DaliDevicePage;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.UnitPage;
import ble.SimulatedUnit;
import dali.SimulatedDaliBus;
import veldenia.tridonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void statusIsQueriedOnTheBusBehindTheUnit() throws Exception {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        adapter.enable();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(true);
        Screens s = new Screens();
        s.network.keyStore.keys.add(new KeyStore.KeyEntry(BleTestCase.KEY, 1, KeyStore.KeyType.KeyTypeNetwork, AccessRole.RoleAdmin, null, "admin"));
        Unit unit = s.unit(1, "Gateway", true, "dimmer");
        unit.address = FixtureAddress.fromString("C0:00:00:00:00:01");
        unit.fixture.name = "DALI gateway";
        unit.fixture.fixture = "DALI/Gateway";
        SimulatedUnit lamp = new SimulatedUnit(adapter, "C0:00:00:00:00:01", false).pair(0x1A2B, 1);
        lamp.keys.put(1, BleTestCase.KEY);
        lamp.roles.put(1, AccessRole.RoleAdmin.ordinal());
        lamp.dali = new SimulatedDaliBus();
        lamp.dali.add(3, 4052899552753L, 1).status = 0x04;
        lamp.advertise();
        BleTestCase.await(() -> unit.getDevice() != null && unit.getDevice().isConnected());
        lamp.report(1);
        BleTestCase.await(() -> unit.online);
        DaliDevice gear = new DaliDevice(unit.getBus(), 3, null);
        unit.getBus().addDevice(gear);

        s.tab(6010);
        click(((UnitEditPage) s.main.getUnitPage()).adapter.getItems().get(0).label);
        clickTag(s.page().getView(), "dali");
        DaliDevicePage dali = (DaliDevicePage) s.page();
        BleTestCase.await(() -> dali.getView().findViewWithTag(gear.key) != null);
        click(dali.getView().findViewWithTag(gear.key));
        click(s.page().getView().findViewById(R.string.dali_queryStatus));
        BleTestCase.await(() -> gear.getStatus() == 0x04);
    }
}

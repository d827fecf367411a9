/*
 * Drives the DALI screens under Robolectric: a unit's bus gear is listed, opened, queried,
 * scanned, read in detail and cleared, and the gateway's options are switched on the unit page and
 * sent. Most tests call the helpers in one order: screens, then gatewayUnit, then link with a
 * simulated bus, then unitPage to reach the unit, before opening the "dali" page. Every step that
 * crosses the simulated Bluetooth link is asynchronous, so tests poll a condition with
 * BleTestCase.await instead of asserting at once. The first test skips the link and puts a device
 * into the model's bus directly.
 */
package app.ui;

import static app.ui.Screens.click;
import static app.ui.Screens.clickTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.ble.BleTestCase;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliGateway;
import app.dali.DaliTest;
import app.dali.PhilipsSrDevice;
import app.model.AccessRole;
import app.model.FirmwareGrade;
import app.model.FixtureAddress;
import app.model.FixtureOwner;
import app.model.FixtureType;
import app.model.KeyStore;
import app.model.Unit;
import app.ui.handlers.DaliDetailPage;
import app.ui.handlers.DaliDevicePage;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.UnitPage;
import app.util.Utils;
import ble.SimulatedUnit;
import dali.SimulatedDaliBus;
import veldenia.tridonic.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaliScreenTest {
    @Test
    public void busDevicesAreListedOpenedAndCleared() throws Exception {
        // No link here: the gear exists only in the app's model, so the list and clear steps are
        // checked without any traffic.
        Screens s = new Screens();
        Unit unit = s.unit(1, "Ceiling", true, "dimmer");
        unit.fixture.fixture = "DALI/ECG";
        DaliBus bus = unit.getBus();
        DaliDevice gear = new DaliDevice(bus, 3, null);
        // A status of one byte, 4, is what the row later shows as ": 04".
        gear.setStatus(new byte[]{4});
        bus.addDevice(gear);

        s.tab(6010);
        UnitEditPage grid = (UnitEditPage) s.main.getUnitPage();
        click(grid.adapter.getItems().get(0).label);
        UnitPage page = (UnitPage) s.page();
        clickTag(page.getView(), "dali");
        DaliDevicePage dali = (DaliDevicePage) s.page();
        // Device rows are tagged with the device's key, which is how this test and the others find
        // them.
        View row = dali.getView().findViewWithTag(gear.key);
        // the status as the model keeps it, in hex
        assertTrue(((TextView) row).getText().toString().endsWith(": 04"));

        // A click on a row opens the detail page for that same device object.
        click(row);
        DaliDetailPage detail = (DaliDetailPage) s.page();
        assertSame(gear, detail.device);
        s.bar("back");

        // "clear" empties the bus in the model; the row only goes once the page has refreshed,
        // hence the idle before the last check.
        s.bar("clear");
        assertEquals(0, bus.getDeviceCount());
        Screens.idle();
        assertNull(dali.getView().findViewWithTag(gear.key));
    }

    /** The app started with Bluetooth and location on. */
    static Screens screens() throws Exception {
        RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter().enable();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(true);
        return new Screens();
    }

    /**
     * Unit 1, a DALI gateway at C0:00:00:00:00:01 on the user's network, whose admin key is in
     * the network's key store.
     */
    static Unit gatewayUnit(Screens s) throws Exception {
        // Key slot 1 with the admin role; link puts the same key and role into slot 1 of the
        // simulated unit, so the two sides can authenticate.
        s.network.keyStore.keys.add(new KeyStore.KeyEntry(BleTestCase.KEY, 1, KeyStore.KeyType.KeyTypeNetwork, AccessRole.RoleAdmin, null, "admin"));
        Unit unit = s.unit(1, "Gateway", true, "dimmer");
        unit.address = FixtureAddress.fromString("C0:00:00:00:00:01");
        unit.fixture.name = "DALI gateway";
        unit.fixture.fixture = "DALI/Gateway";
        return unit;
    }

    /** The unit's stand-in with the bus stand-in behind it, paired and linked; the unit is online. */
    static SimulatedUnit link(Unit unit, SimulatedDaliBus dali) {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        // Same address as in gatewayUnit; the third argument is false here, where the pairing test
        // passes true for a new unit.
        SimulatedUnit lamp = new SimulatedUnit(adapter, "C0:00:00:00:00:01", false).pair(0x1A2B, 1);
        // Slot 1 and the admin role mirror the key store entry added in gatewayUnit.
        lamp.keys.put(1, BleTestCase.KEY);
        lamp.roles.put(1, AccessRole.RoleAdmin.ordinal());
        lamp.dali = dali;
        lamp.advertise();
        // First the Bluetooth connection, then, below, the unit being taken in as online; the
        // second wait alone could poll a unit that has no device yet.
        BleTestCase.await(() -> unit.getDevice() != null && unit.getDevice().isConnected());
        // the unit reports its state again each second until the network has taken it in
        long[] next = {0};
        BleTestCase.await(() -> {
            // Reports only while offline and once the resend time has passed: a report at time T
            // sets next to T + 1000, so polls within that second send nothing.
            if (!unit.online && System.currentTimeMillis() > next[0]) {
                lamp.report(1);
                next[0] = System.currentTimeMillis() + 1000;
            }
            return unit.online;
        });
        return lamp;
    }

    /** The unit's page, opened from the unit grid. */
    static UnitPage unitPage(Screens s) {
        s.tab(6010);
        click(((UnitEditPage) s.main.getUnitPage()).adapter.getItems().get(0).label);
        return (UnitPage) s.page();
    }

    /** The texts the page shows, one a line. */
    static String text(View view) {
        // Depth first over the view tree, concatenating each TextView's text with a trailing
        // newline; other leaf views add nothing, so the result holds one shown text a line.
        if (view instanceof ViewGroup) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(text(((ViewGroup) view).getChildAt(i)));
            }
            return b.toString();
        }
        return view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
    }

    @Test
    public void statusIsQueriedOnTheBusBehindTheUnit() throws Exception {
        Screens s = screens();
        Unit unit = gatewayUnit(s);
        SimulatedDaliBus bus = new SimulatedDaliBus();
        // Gear at address 3 with status 0x04 on the simulated bus; the app's own device at 3
        // starts with no status read, so the last wait only passes once a query has reached the
        // bus.
        bus.add(3, 4052899552753L, 1).status = 0x04;
        link(unit, bus);
        // Created after linking, on the bus of the now connected unit.
        DaliDevice gear = new DaliDevice(unit.getBus(), 3, null);
        unit.getBus().addDevice(gear);

        clickTag(unitPage(s).getView(), "dali");
        DaliDevicePage dali = (DaliDevicePage) s.page();
        BleTestCase.await(() -> dali.getView().findViewWithTag(gear.key) != null);
        click(dali.getView().findViewWithTag(gear.key));
        // The query button is found by an id equal to its string resource.
        click(s.page().getView().findViewById(R.string.dali_queryStatus));
        BleTestCase.await(() -> gear.getStatus() == 0x04);
    }

    @Test
    public void fullScanFindsGearPastGaps() throws Exception {
        Screens s = screens();
        Unit unit = gatewayUnit(s);
        SimulatedDaliBus bus = new SimulatedDaliBus();
        // Gear at 5, 17, 40 and 255; the wide gaps between them are what the scan has to cross.
        bus.add(5, 4052899552753L, 0x5);
        bus.add(17, 8718696123456L, 0x17);
        bus.add(40, 8718696123456L, 0x40);
        bus.add(255, 8718696123456L, 0x99);
        link(unit, bus);

        clickTag(unitPage(s).getView(), "dali");
        DaliDevicePage dali = (DaliDevicePage) s.page();
        // opening the page reads the bus up to the first gap past A7
        BleTestCase.await(() -> dali.getView().findViewWithTag("SERIAL.5") != null && dali.getView().findViewWithTag("unaddressed_gear") != null);
        // The full scan asks for confirmation before it starts.
        s.bar("scan");
        Screens.confirm();
        BleTestCase.await(() -> dali.getView().findViewWithTag("SERIAL.17") != null);
        BleTestCase.await(() -> dali.getView().findViewWithTag("SERIAL.40") != null);
        // Gear found by the scan is keyed by its serial and keeps the address it has on the bus.
        assertEquals(17, unit.getBus().devicesByKey.get("SERIAL.17").address);
        assertEquals(40, unit.getBus().devicesByKey.get("SERIAL.40").address);
        // Gear found on opening the page is still listed after the scan.
        assertNotNull(dali.getView().findViewWithTag("SERIAL.5"));
    }

    @Test
    public void detailsAreReadFromTheDetailPage() throws Exception {
        Screens s = screens();
        Unit unit = gatewayUnit(s);
        SimulatedDaliBus bus = new SimulatedDaliBus();
        // The simulated bus is filled by DaliTest.threeDrivers; the table below gives, for each
        // device key, the detail lines its page should show.
        DaliTest.threeDrivers(bus, 1, 4, 6);
        link(unit, bus);
        clickTag(unitPage(s).getView(), "dali");
        // Each row: the device's tag, then "name: value" lines that must all appear on its detail
        // page.
        String[][] shown = {
                {"SERIAL.100", "operating_time: 1000", "temperature: 25.0", "lamp_time: 500", "lamp_temperature: 40.0", "energy_total: 12345.0", "output_power: 25.5"},
                {"SERIAL.200", "energy_total: 5000.0", "operating_time: 60", "input_voltage: 230.0"},
                {"SERIAL.300", "lamp_time: 6000", "temperature_max: 55.0", "output_power: 10.0", "energy_rst: 2.5"}};
        for (String[] device : shown) {
            DaliDevicePage dali = (DaliDevicePage) s.page();
            // Waits for the device types as well as the row, so the details are read from a device
            // whose types are known.
            BleTestCase.await(() -> dali.getView().findViewWithTag(device[0]) != null && unit.getBus().devicesByKey.get(device[0]).getDeviceTypes() != null);
            click(dali.getView().findViewWithTag(device[0]));
            DaliDetailPage detail = (DaliDetailPage) s.page();
            click(detail.getView().findViewById(R.string.dali_readDetails));
            // Polls until every expected line is present; matching with the trailing newline makes
            // "output_power: 25.5" fail against a longer value such as "25.55".
            BleTestCase.await(() -> {
                String text = text(detail.getView());
                for (int i = 1; i < device.length; i++) {
                    if (!text.contains(device[i] + "\n")) {
                        return false;
                    }
                }
                return true;
            });
            s.bar("back");
            // Back can land somewhere other than the device list; then the list is opened again
            // from that page's "dali" entry.
            if (!(s.page() instanceof DaliDevicePage)) {
                clickTag(s.page().getView(), "dali");
            }
        }
        // the SR's counters were unlocked with its key
        assertEquals(Utils.toHex(PhilipsSrDevice.magicBytes), Utils.toHex(Arrays.copyOfRange(bus.gear.get(1).getBank(67), 7, 14)));
    }

    @Test
    public void gatewayOptionsAreSwitchedOnTheUnitPageAndSent() throws Exception {
        Screens s = screens();
        Unit unit = gatewayUnit(s);
        // the gateway entry is built for units of this fixture type on extended firmware
        unit.fixture.fixtureType = FixtureType.FixtureTypeSensor;
        s.network.firmwareGrade = FirmwareGrade.FirmwareGradeExtended;
        // A cached owner file for the unit's address without colons, holding a DALIGW object,
        // written before the page is built so the page can read it.
        Files.write(FixtureOwner.cacheFile(s.casa.domain.getDataDir(), "C00000000001").toPath(),
                "{\"DALIGW\":{\"controlPriority\":2}}".getBytes(StandardCharsets.UTF_8));
        UnitPage page = unitPage(s);
        CompoundButton events = page.getView().findViewById(R.string.gateway_reportEvents);
        CompoundButton extended = page.getView().findViewById(R.string.gateway_extendedMode);
        // The starting state the page shows: report events on, extended mode off.
        assertTrue(events.isChecked());
        assertFalse(extended.isChecked());
        // Each click flips one switch; the asserts below check the gateway model took both at
        // once.
        click(events);
        click(extended);
        DaliGateway gateway = unit.getDaliGateway();
        assertFalse(gateway.flagThree);
        assertTrue(gateway.flagSix);
        // 0b1010100 is 84, bits 2, 4 and 6 set.
        assertEquals(0b1010100, gateway.options);

        // Linked only after the switches changed, so the entry the unit receives already carries
        // the new options.
        SimulatedUnit lamp = link(unit, new SimulatedDaliBus());
        // The gateway entry's key is 0x900 with the unit id in the low bits: 0x901 for unit 1.
        BleTestCase.await(() -> lamp.entries.containsKey(0x900 | unit.id));
        byte[] entry = lamp.entries.get(0x900 | unit.id).data;
        // tag, fragment 30 and its length, then the flags, low byte first: report events off
        // (bits 4, 7, 8, 13), sensor events on (5, 6 and the event bit 4), extended mode on (12)
        int flags = (entry[4] & 0xFF) | (entry[5] & 0xFF) << 8 | (entry[6] & 0xFF) << 16 | (entry[7] & 0xFF) << 24;
        assertEquals(0x02001071, flags);
    }
}

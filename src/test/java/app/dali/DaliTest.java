/*
 * Exercises the DALI model of a unit. Devices are loaded from the cached details file, addresses
 * are claimed, and devices are keyed by the serial in memory bank 0. Also covered are the request
 * queue with its chaining and restart after a fault, gateway settings packed into the unit config,
 * and the scheduled scan, energy metering and status poll. Tests that touch the bus get their unit
 * from daliUnit(), which pairs unit 2 with a SimulatedUnit wired to sim. threeDrivers() fills sim
 * with gear whose banks the scan reads, and pass() moves the clock that the schedule waits on.
 */
package app.dali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ble.BleTestCase;
import app.ble.auth.UnitConfigEncoder;
import app.ble.gateway.core.DaliRequest;
import app.model.ControlPriority;
import app.model.FirmwareGrade;
import app.model.FixtureOwner;
import app.model.FixtureType;
import app.model.RegularScene;
import app.model.SceneMember;
import app.model.Unit;
import app.util.Utils;
import ble.SimulatedUnit;
import dali.SimulatedDaliBus;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The DALI jobs on a unit of the app's network; where the bus is read, the unit's stand-in
 * answers from a simulated DALI bus. The network task's schedule reads the time in NetworkTask and
 * BusProcess: instrumented, they read Robolectric's clock, which pass() moves on.
 */
@Config(instrumentedPackages = {"app.model.NetworkTask", "app.dali.BusProcess"})
public class DaliTest extends BleTestCase {
    // OTI_GTIN and PHILIPS_GTIN are recognised by the identity lookup, which sets the model and
    // ODM values that the identity test checks; the other two only give the simulated gear an
    // identity.
    static final long OTI_GTIN = 4052899552753L;
    static final long PHILIPS_GTIN = 8718696123456L;
    static final long SR_GTIN = 6922341000123L;
    static final long DALI2_GTIN = 6418488000010L;

    // One simulated bus per test instance; daliUnit() attaches it to unit 2's SimulatedUnit, and
    // tests add gear to it.
    final SimulatedDaliBus sim = new SimulatedDaliBus();

    /** Unit 2, of a DALI fixture type, online behind its stand-in, which answers from sim. */
    Unit daliUnit() {
        Unit unit = network.getUnit(2);
        // The fixture and the firmware grade are set before pairing.
        unit.fixture = casa.domain.getFixture(40);
        unit.fixture.name = "DALI gateway";
        unit.fixture.fixture = "DALI/Gateway";
        network.firmwareGrade = FirmwareGrade.FirmwareGradeExtended;
        SimulatedUnit u = paired(unit, true);
        u.dali = sim;
        // The unit is first authenticated, then reports its id, and only then comes online, so
        // callers get a unit whose bus requests reach sim.
        await(link(u)::isAuthenticated);
        u.report(unit.id);
        await(() -> unit.online);
        return unit;
    }

    // Takes ints so that values above 127, such as 0xFF, can be written without casts; each value
    // keeps only its low 8 bits.
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** Three drivers on the bus stand-in: DALI-2 with its diagnostics banks, a Philips SR and an OTi. */
    public static void threeDrivers(SimulatedDaliBus sim, int dali2At, int srAt, int otiAt) {
        // Gear at dali2At with serial 0x100, which the scan later keys as SERIAL.100.
        SimulatedDaliBus.Gear dali2 = sim.add(dali2At, DALI2_GTIN, 0x100);
        dali2.status = 0x04;
        dali2.groups = 0x0005;
        dali2.deviceTypes.addAll(Arrays.asList(50, 51, 52));
        byte[] bank1 = new byte[66];
        bank1[0x12] = 3;
        bank1[19] = 23;
        bank1[20] = 12;
        // The name "Lum-1" at offset 60 of bank 1 is what the scan reports as this driver's model.
        System.arraycopy("Lum-1".getBytes(StandardCharsets.US_ASCII), 0, bank1, 60, 5);
        dali2.setBank(1, 0, bank1);
        // Banks 202 and 205 hold counters that the metering test adds to the SR driver's.
        dali2.setBank(202, 4, bytes(0, 0, 0, 0, 0, 0x30, 0x39, 0xFF, 0, 0, 0, 255));
        dali2.setBank(205, 4, bytes(0, 0, 3, 0xE8, 0, 0, 12, 0x08, 0xFD, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 85, 80));
        byte[] bank206 = new byte[26];
        bank206[2] = 7;
        // 16-bit values are stored big-endian: for 500, the high byte goes at offset 9 and the low
        // byte at 10; 480 goes likewise at 11 and 12.
        bank206[10] = (byte) 500;
        bank206[9] = (byte) (500 >> 8);
        bank206[12] = (byte) 480;
        bank206[11] = (byte) (480 >> 8);
        bank206[14] = 100;
        bank206[23] = 1;
        bank206[25] = 100;
        dali2.setBank(206, 7, bank206);

        SimulatedDaliBus.Gear sr = sim.add(srAt, SR_GTIN, 0x200);
        sr.setBank(50, 25, "SR Driver".getBytes(StandardCharsets.US_ASCII));
        sr.setBank(66, 4, bytes(1));
        sr.setBank(67, 2, bytes(0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        sr.setBank(68, 4, bytes(0, 0, 0, 0, 0x13, 0x88, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0));
        sr.setBank(123, 4, bytes(0, 9, 0, 0, 0, 60, 0, 0, 0, 50));
        sr.setBank(128, 4, bytes(0, 230, 0x01, 0xF4));
        // Bank 68 is locked in the simulated gear, and the key is set at offset 7 of bank 67. That
        // key is PhilipsSrDevice.magicBytes, so the app and the simulated gear share the same
        // bytes.
        sr.lockedBank = 68;
        sr.keyBank = 67;
        sr.keyOffset = 7;
        sr.key = PhilipsSrDevice.magicBytes;

        // Only banks 29, 30 and 36 are set for this gear; the scan test expects it to stay
        // untyped, so its counters do not enter the energy totals.
        SimulatedDaliBus.Gear oti = sim.add(otiAt, OTI_GTIN, 0x300);
        oti.setBank(29, 5, bytes(0, 0, 100, 40, 55));
        oti.setBank(30, 6, bytes(0, 2, 0x80));
        oti.setBank(36, 5, bytes(0, 0, 3, 9, 0, 0, 9, 0xC4));
    }

    // Builds a 27-byte bank 0 with 26 in its first byte and the GTIN and serial written
    // big-endian.
    static byte[] bank0(long gtin, long serial) {
        byte[] b = new byte[27];
        b[0] = 26;
        for (int i = 0; i < 6; i++) {
            // Writes the GTIN's low 6 bytes into offsets 3 to 8, most significant first.
            b[8 - i] = (byte) (gtin >> (8 * i));
        }
        for (int i = 0; i < 8; i++) {
            // The serial's 8 bytes go into offsets 11 to 18; for serial 0xd4 only b[18] is
            // non-zero, and the device ends up keyed SERIAL.d4.
            b[18 - i] = (byte) (serial >> (8 * i));
        }
        return b;
    }

    /** Details of unit 1 as its cache file holds them before the app first reads them. */
    DaliBus busFromCache(JSONObject details) throws Exception {
        Unit unit = network.getUnit(1);
        // The cache file is named after the unit's address without colons and is written before
        // getBus(), so that the bus is loaded from it.
        Files.write(FixtureOwner.cacheFile(casa.domain.getDataDir(), unit.address.asString().replace(":", "")).toPath(),
                details.toString().getBytes(StandardCharsets.UTF_8));
        return unit.getBus();
    }

    // ---- 1. bus model

    @Test
    public void busModelIsLoadedFoundClaimedAndSaved() throws Exception {
        // Three serial entries, two of them at address 1, plus an empty DALI.A9 entry; the count
        // of 3 below shows DALI.A9 does not become a device, while the "scan" value is kept.
        JSONObject dali = new JSONObject().put("scan", "kept").put("DALI.A9", new JSONObject());
        for (String[] d : new String[][]{{"a1", "3"}, {"b2", "1"}, {"c3", "1"}}) {
            dali.put("SERIAL." + d[0], new JSONObject().put("serial", d[0]).put("address", d[1]));
        }
        DaliBus bus = busFromCache(new JSONObject().put("DALI", dali));
        assertEquals(3, bus.getDeviceCount());
        assertEquals("kept", bus.getValue("scan"));
        // Serial keys are read as hex, so "b2" comes back as 0xb2.
        assertEquals(0xb2L, bus.devicesByKey.get("SERIAL.b2").getSerial());

        // Addressed devices come back ordered by address, and both devices at address 1 stay
        // listed until one claims it.
        assertEquals(Arrays.asList(1, 1, 3), Arrays.asList(bus.getAddressedDevices().stream().map(d -> d.address).toArray()));
        DaliDevice b2 = bus.devicesByKey.get("SERIAL.b2");
        DaliDevice c3 = bus.devicesByKey.get("SERIAL.c3");
        // b2 claims address 1, which c3 shared, so c3 goes offline and is then the only device
        // getConfiguredDevices returns.
        bus.claimAddress(b2, 1);
        assertSame(b2, bus.findDeviceByAddress(1));
        assertTrue(c3.isOffline());
        assertEquals(Arrays.asList(c3), bus.getConfiguredDevices());

        // Found at address 7 with no key yet; storing its bank 0 keys it SERIAL.d4 and saves the
        // details with the address as the string "7".
        DaliDevice found = new DaliDevice(bus, 7, null);
        bus.addDevice(found);
        found.storeMemBank(0, bank0(OTI_GTIN, 0xd4));
        JSONObject saved = network.getUnit(1).getFixtureOwner().toJson().getJSONObject("DALI");
        assertEquals("7", saved.getJSONObject("SERIAL.d4").getString("address"));
        assertTrue(saved.getJSONObject("SERIAL.c3").getBoolean("offline"));
        // No address-keyed entry is saved for it once it is keyed by its serial.
        assertFalse(saved.has("DALI.A7"));
        assertSame(found, bus.devicesByKey.get("SERIAL.d4"));
    }

    // ---- 4. identity

    @Test
    public void identityComesFromBankZeroAndFollowsSwappedDrivers() {
        DaliBus bus = network.getUnit(1).getBus();
        DaliDevice a0 = new DaliDevice(bus, 0, null);
        DaliDevice a5 = new DaliDevice(bus, 5, null);
        bus.addDevice(a0);
        bus.addDevice(a5);
        // For a device seen for the first time, updateIdentityNoForce returns that same object,
        // now keyed by its serial.
        assertSame(a0, DaliBus.updateIdentityNoForce(a0, bank0(OTI_GTIN, 0x11), null));
        assertSame(a5, DaliBus.updateIdentityNoForce(a5, bank0(PHILIPS_GTIN, 0x33), null));
        assertEquals("SERIAL.11", a0.key);
        assertEquals(OTI_GTIN, a0.getGtin());
        assertEquals("OTi 85 DX", a0.model);
        assertEquals("OSRAM", a0.getValue("ODM"));
        assertTrue(a0.hasDeviceType("DEXAL"));
        assertEquals("Signify", a5.getValue("ODM"));

        // the two drivers swapped places
        assertSame(a0, DaliBus.updateIdentityNoForce(a5, bank0(OTI_GTIN, 0x11), null));
        assertEquals(5, a0.address);
        assertSame(a0, bus.findDeviceByAddress(5));
        assertTrue(a5.isOffline());
        // Looking up SERIAL.33 gives back a5, which holds that serial, even while it is offline.
        assertSame(a5, DaliBus.updateIdentityNoForce(bus.devicesByKey.get("SERIAL.33"), bank0(PHILIPS_GTIN, 0x33), null));

        // a new driver at address 0
        DaliDevice newcomer = DaliBus.updateIdentityNoForce(a5, bank0(PHILIPS_GTIN, 0x44), null);
        assertNotSame(a5, newcomer);
        assertEquals("SERIAL.44", newcomer.key);
        assertSame(newcomer, bus.findDeviceByAddress(a5.address));
    }

    // ---- 8. DALI gateway settings

    @Test
    public void gatewaySettingsAreEncodedIntoTheUnitConfig() throws Exception {
        // The cached DALIGW entry gives control priority 2, which loads as
        // ControlPriorityControlSystemHigh, with options starting at 0b11100.
        DaliBus unused = busFromCache(new JSONObject().put("DALIGW", new JSONObject().put("controlPriority", 2)));
        Unit unit = network.getUnit(1);
        DaliGateway gw = unit.getDaliGateway();
        assertEquals(ControlPriority.ControlPriorityControlSystemHigh, gw.getControlPriority());
        assertEquals(0b11100, gw.options);
        gw.setAutoAddressing(true);
        gw.setAutoGrouping(true);
        gw.setControlPriority(ControlPriority.ControlPriorityAutomationHighest);
        RegularScene scene = new RegularScene(network, casa.domain);
        scene.sceneId = 9;
        scene.members.add(new SceneMember(network.getUnit(2), null));
        network.scenes.add(scene);
        // setControlSet keeps the scene's id, 9, which toJson writes as controlSet; the setters
        // leave the gateway marked changed.
        gw.setControlSet(scene);
        assertTrue(gw.changed);
        assertEquals(9, new JSONObject(gw.toJson().toString()).getInt("controlSet"));

        // The fixture type is changed before rebuild() so that the entry built below reflects it.
        unit.fixture.fixtureType = FixtureType.FixtureTypeSensor;
        UnitConfigEncoder encoder = new UnitConfigEncoder(network);
        encoder.rebuild();
        // Entries are keyed 0x900 OR the unit id, which is 0x901 for unit 1.
        byte[] entry = encoder.entries.get(0x900 | unit.id).usage;
        // tag, fragment 30 and its length, then the flags and 8 words of unit bits, low byte first
        assertEquals(30, entry[1]);
        // Rebuilds the 32-bit flags from bytes 4 to 7, least significant first.
        int flags = (entry[4] & 0xFF) | (entry[5] & 0xFF) << 8 | (entry[6] & 0xFF) << 16 | (entry[7] & 0xFF) << 24;
        assertEquals(0x0E0021FD, flags);
        assertEquals(1 << 2, entry[8]);
        assertEquals(0, entry[12]);
    }

    // ---- 2. request queue

    @Test
    public void busRunsOneRequestAtATimeAndRestartsAfterAFault() {
        // Gear at addresses 0 and 1 report status 0x04 and 0x06; nothing is added at address 2,
        // and c's reply reads 00.
        DaliBus bus = daliUnit().getBus();
        sim.add(0, OTI_GTIN, 1).status = 0x04;
        sim.add(1, OTI_GTIN, 2).status = 0x06;
        List<String> done = new ArrayList<>();
        DaliRequest a = bus.queueRequest(false, r -> done.add("a" + Utils.toHex(r.getDataBytes())));
        a.queryStatus(new byte[]{0}, 1);
        DaliRequest b = bus.queueRequest(false, r -> done.add("b" + Utils.toHex(r.getDataBytes())));
        b.queryStatus(new byte[]{1}, 1);
        // Queued with true, c is chained to a, and the order a, c, b in done shows that it runs
        // right after a, ahead of b.
        DaliRequest c = bus.queueRequest(true, r -> done.add("c" + Utils.toHex(r.getDataBytes())));
        c.queryStatus(new byte[]{2}, 1);
        assertSame(c, a.chained);
        await(() -> done.size() == 3);
        assertEquals(Arrays.asList("a04", "c00", "b06"), done);

        // a request cut off mid-transfer leaves the bus faulty: the next one runs after a restart
        bus.ioFault = true;
        bus.queueRequest(false, r -> done.add("d" + Utils.toHex(r.getDataBytes()))).queryStatus(new byte[]{1}, 1);
        await(() -> done.size() == 4);
        assertEquals("d06", done.get(3));
        assertFalse(bus.ioFault);
    }

    // ---- 3, 5. bus scan and background tasks

    /** Lets the time pass that the network task's schedule waits for. */
    static void pass(int seconds) {
        // Idling the main looper for this time moves Robolectric's clock and runs what falls due,
        // which is the time the instrumented schedule reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void domainTickRunsFullScanEnergyMeteringAndStatusPollAsScheduled() {
        Unit unit = daliUnit();
        // Drivers at 5, 17 and 40 leave gaps for the scan to read past; gear at 255 has no short
        // address and raises the unaddressed_gear flag.
        threeDrivers(sim, 5, 17, 40);
        sim.add(255, PHILIPS_GTIN, 0x400);
        network.flags = 1 | 2 | 32;
        // Waits for the bus process to run before any time is passed, so pass() moves a schedule
        // that has started.
        await(() -> network.busProcess.state == ProcessState.MPS_Running);
        DaliBus bus = unit.getBus();

        // the full scan is due 30 s after the network task started: it reads past the gaps, and
        // saving the details keys the devices found by their serials
        pass(30);
        // _scan_ts marks a finished scan; also waiting for SERIAL.300 makes sure the last driver,
        // at 40, has been keyed.
        await(() -> bus.getValue("_scan_ts") != null && bus.devicesByKey.containsKey("SERIAL.300"));
        DaliDevice dali2 = bus.devicesByKey.get("SERIAL.100");
        assertEquals(5, dali2.address);
        assertEquals(0x04, dali2.getStatus());
        assertEquals(0x0005, dali2.getGroups());
        assertEquals("50:51:52", dali2.getDeviceTypes());
        assertEquals("Lum-1", dali2.model);
        assertEquals("2023:12", dali2.getValue("manufacture_date"));
        DaliDevice sr = bus.devicesByKey.get("SERIAL.200");
        assertEquals(17, sr.address);
        assertTrue(sr.hasDeviceType("SR"));
        assertEquals("SR Driver", sr.model);
        DaliDevice oti = bus.devicesByKey.get("SERIAL.300");
        assertEquals(40, oti.address);
        assertTrue(bus.hasFlag("unaddressed_gear"));
        assertTrue(bus.devicesByKey.get("DALI.A6").isOffline());

        // energy metering at 100 s: the counters of the DALI-2 and SR drivers add up in the unit's
        // details (the scan leaves the OTi untyped)
        pass(70);
        await(() -> unit.getFixtureOwner().details.energy != null);
        // The totals come only from the counters set in the banks of the DALI-2 and SR drivers.
        assertEquals(12345 + 5000, unit.getFixtureOwner().details.energy.getDouble("energy_total"), 1e-9);
        assertEquals(25.5 + 100, unit.getFixtureOwner().details.energy.getDouble("output_power"), 1e-9);

        // the status poll at 150 s
        sim.gear.get(0).status = 0x06;
        pass(50);
        await(() -> dali2.getStatus() == 0x06);
        // The polled status is also stored as two hex digits.
        assertEquals("06", dali2.getValue("status"));
    }
}

package app.dali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ble.BleTestCase;
import app.ble.auth.UnitConfigEncoder;
import app.model.ControlPriority;
import app.model.FixtureOwner;
import app.model.FixtureType;
import app.model.RegularScene;
import app.model.SceneMember;
import app.model.Unit;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The DALI jobs on a unit of the app's network; where the bus is read, the unit's stand-in
 * answers from a simulated DALI bus.
 */
public class DaliTest extends BleTestCase {
    static final long OTI_GTIN = 4052899552753L;
    static final long PHILIPS_GTIN = 8718696123456L;

    static byte[] bank0(long gtin, long serial) {
        byte[] b = new byte[27];
        b[0] = 26;
        for (int i = 0; i < 6; i++) {
            b[8 - i] = (byte) (gtin >> (8 * i));
        }
        for (int i = 0; i < 8; i++) {
            b[18 - i] = (byte) (serial >> (8 * i));
        }
        return b;
    }

    /** Details of unit 1 as its cache file holds them before the app first reads them. */
    DaliBus busFromCache(JSONObject details) throws Exception {
        Unit unit = network.getUnit(1);
        Files.write(FixtureOwner.cacheFile(casa.domain.getDataDir(), unit.address.asString().replace(":", "")).toPath(),
                details.toString().getBytes(StandardCharsets.UTF_8));
        return unit.getBus();
    }

    // ---- 1. bus model

    @Test
    public void busModelIsLoadedFoundClaimedAndSaved() throws Exception {
        JSONObject dali = new JSONObject().put("scan", "kept").put("DALI.A9", new JSONObject());
        for (String[] d : new String[][]{{"a1", "3"}, {"b2", "1"}, {"c3", "1"}}) {
            dali.put("SERIAL." + d[0], new JSONObject().put("serial", d[0]).put("address", d[1]));
        }
        DaliBus bus = busFromCache(new JSONObject().put("DALI", dali));
        assertEquals(3, bus.getDeviceCount());
        assertEquals("kept", bus.getValue("scan"));
        assertEquals(0xb2L, bus.devicesByKey.get("SERIAL.b2").getSerial());

        assertEquals(Arrays.asList(1, 1, 3), Arrays.asList(bus.getAddressedDevices().stream().map(d -> d.address).toArray()));
        DaliDevice b2 = bus.devicesByKey.get("SERIAL.b2");
        DaliDevice c3 = bus.devicesByKey.get("SERIAL.c3");
        bus.claimAddress(b2, 1);
        assertSame(b2, bus.findDeviceByAddress(1));
        assertTrue(c3.isOffline());
        assertEquals(Arrays.asList(c3), bus.getConfiguredDevices());

        DaliDevice found = new DaliDevice(bus, 7, null);
        bus.addDevice(found);
        found.storeMemBank(0, bank0(OTI_GTIN, 0xd4));
        JSONObject saved = network.getUnit(1).getFixtureOwner().toJson().getJSONObject("DALI");
        assertEquals("7", saved.getJSONObject("SERIAL.d4").getString("address"));
        assertTrue(saved.getJSONObject("SERIAL.c3").getBoolean("offline"));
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
        assertSame(a5, DaliBus.updateIdentityNoForce(bus.devicesByKey.get("SERIAL.33"), bank0(PHILIPS_GTIN, 0x33), null));

        // a new driver at address 0
        DaliDevice newcomer = DaliBus.updateIdentityNoForce(a5, bank0(PHILIPS_GTIN, 0x44), null);
        assertNotSame(a5, newcomer);
        assertEquals("SERIAL.44", newcomer.key);
        assertSame(newcomer, bus.findDeviceByAddress(a5.address));
    }

    // ---- 7. addressing and grouping

    @Test
    public void addressesAreSwappedAndGroupBitsSetAndCleared() {
        Unit unit = network.getUnit(1);
        DaliBus bus = unit.getBus();
        DaliDevice a = new DaliDevice(bus, 1, null);
        DaliDevice b = new DaliDevice(bus, 2, "SERIAL.b");
        bus.addDevice(a);
        bus.addDevice(b);
        a.setGroups(0b0101);
        bus.queueRequest(false, new AddressAssignHandler(a, 2, b, 1));
        bus.queueRequest(false, new BitSetter(a, true, 1));
        bus.queueRequest(false, new BitSetter(a, false, 0));
        bus.queueRequest(false, new AddressMoveHandler(2, 1));
        await(() -> bus.activeRequest == null);
        assertEquals(2, a.address);
        assertEquals("2", a.getValue("address"));
        assertSame(b, bus.findDeviceByAddress(1));
        assertEquals(0b0110, a.getGroups());
    }

    // ---- 8. DALI gateway settings

    @Test
    public void gatewaySettingsAreEncodedIntoTheUnitConfig() throws Exception {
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
        gw.setControlSet(scene);
        assertTrue(gw.changed);
        assertEquals(9, new JSONObject(gw.toJson().toString()).getInt("controlSet"));

        unit.fixture.fixtureType = FixtureType.FixtureTypeSensor;
        UnitConfigEncoder encoder = new UnitConfigEncoder(network);
        encoder.rebuild();
        byte[] entry = encoder.entries.get(0x900 | unit.id).usage;
        // tag, fragment 30 and its length, then the flags and 8 words of unit bits, low byte first
        assertEquals(30, entry[1]);
        int flags = (entry[4] & 0xFF) | (entry[5] & 0xFF) << 8 | (entry[6] & 0xFF) << 16 | (entry[7] & 0xFF) << 24;
        assertEquals(0x0E0021FD, flags);
        assertEquals(1 << 2, entry[8]);
        assertEquals(0, entry[12]);
    }
}

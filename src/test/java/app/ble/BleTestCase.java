/*
 * Base for the Robolectric Bluetooth tests. One CloudServer runs per test class, with its data in
 * a temporary folder. Before each test the application's config is pointed at that server,
 * Bluetooth and location are turned on, the activity is set up, and a network with an admin key
 * and units 1 and 2 is added to the domain. Subclasses make a unit show up with paired, wait for
 * the connector's DeviceConnection with link, and drive everything through await, which runs the
 * main looper.
 */
package app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.typesafe.config.ConfigFactory;

import app.ble.gateway.core.DeviceConnection;
import app.model.AccessRole;
import app.model.FixtureAddress;
import app.model.KeyStore;
import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;
import ble.SimulatedUnit;
import cloud.CloudServer;
import veldenia.ambi.CasaApplication;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the cloud stand-in and the app with Bluetooth and location on, and gives it a network of
 * two units; the unit stand-ins play the units.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BleTestCase {
    /**
     * The same bytes go into the network's key store under index 1 and into each SimulatedUnit's
     * keys under 1, so both sides hold the same admin key.
     */
    public static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    public Casa casa;
    public BluetoothConnector connector;
    public BluetoothAdapter adapter;
    public Network network;
    public ActivityController<Casa> controller;
    /**
     * Static, so all tests of one class share the server and its data folder.
     */
    public static CloudServer server;
    public static File data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("cloud-data").toFile();
        // The URLs are later read back from the server with url() and streamUrl() instead of being
        // fixed in the test.
        server = new CloudServer(0, 0, data);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void startApp() {
        Context context = RuntimeEnvironment.getApplication();
        CasaApplication app = (CasaApplication) context;
        // This has to run before the activity is built, because Casa.onCreate reads appService
        // into its ServerConfig. Only the two cloud keys are replaced; withFallback keeps every
        // other setting of the app's config.
        app.appService = ConfigFactory.parseString("cloud.server = \"" + server.url() + "\"\ncloud.stream = \""
                + server.streamUrl() + "\"").withFallback(app.appService).resolve();
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        // Both radios are on before setup, so the connector sees Bluetooth and location on from
        // its start.
        adapter.enable();
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(true);
        controller = Robolectric.buildActivity(Casa.class).setup();
        casa = controller.get();
        // Log output goes to the console only when run with -Dble.log=true.
        CasaLog.enabled = Boolean.getBoolean("ble.log");
        if (CasaLog.enabled) {
            ShadowLog.stream = System.out;
        }
        connector = casa.bluetoothConnector;
        // The network gets its name, role, key and both units before addNetwork, so the domain
        // receives it complete.
        network = casa.domain.createNetwork();
        network.name = "Home";
        network.role = AccessRole.RoleAdmin;
        network.keyStore.keys.add(new KeyStore.KeyEntry(KEY, 1, KeyStore.KeyType.KeyTypeNetwork, AccessRole.RoleAdmin, null, "admin"));
        unit(1, "C0:00:00:00:00:01");
        unit(2, "C0:00:00:00:00:02");
        casa.domain.addNetwork(network);
    }

    @After
    public void stopApp() {
        // Going through pause, stop and destroy runs Casa.onDestroy, which stops the activity's
        // cloud streams.
        controller.pause().stop().destroy();
    }

    public Unit unit(int id, String address) {
        Unit unit = new Unit(network, id);
        unit.address = FixtureAddress.fromString(address);
        // Every unit uses the domain's fixture 7, so a test that changes that fixture changes it
        // for all units.
        unit.fixture = casa.domain.getFixture(7);
        network.attachUnit(unit);
        return unit;
    }

    /** A unit of the network, paired with its key store. */
    public SimulatedUnit paired(Unit unit, boolean secure) {
        // Keys and roles are filled before advertise, so the unit is complete by the time it shows
        // up.
        SimulatedUnit u = new SimulatedUnit(adapter, unit.address.asString(), secure).pair(0x1A2B, unit.id);
        u.keys.put(1, KEY);
        u.roles.put(1, AccessRole.RoleAdmin.ordinal());
        u.advertise();
        return u;
    }

    public DeviceConnection link(SimulatedUnit unit) {
        // await returns nothing, so once the device is found it is looked up a second time to
        // return it.
        await(() -> connector.findDevice(FixtureAddress.fromString(unit.device.getAddress())) != null);
        return connector.findDevice(FixtureAddress.fromString(unit.device.getAddress()));
    }

    /** Runs the UI thread until the condition holds (at most 20 s). */
    public static void await(BooleanSupplier done) {
        // The 20 s limit is wall-clock time. Each round idles the main looper for 20 ms of
        // simulated time and then sleeps 10 ms so other threads can go on; an interrupt fails the
        // test too.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

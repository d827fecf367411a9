/*
 * Starts the app activity on one network named Home, owned with the admin role, and gives tests
 * steps through its screens: tabs, action bar buttons, tagged views, dialogs and the photo picker.
 * unit() builds a unit from a JSON fixture, and link() pairs a simulated unit to it over
 * Robolectric's Bluetooth so the app connects. Each step that clicks idles the main looper
 * afterwards, so the next read of a page, dialog or model sees its effect.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ble.BleTestCase;
import app.model.AccessRole;
import app.model.Cell;
import app.model.CellType;
import app.model.EventPoster;
import app.model.FixtureAddress;
import app.model.KeyStore;
import app.model.Network;
import app.model.NetworkStatus;
import app.model.SensorState;
import app.model.Unit;
import app.ui.handlers.BasePage;
import app.ui.handlers.MainFragment;
import app.util.Utils;
import ble.SimulatedUnit;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import org.json.JSONObject;
import java.nio.file.Files;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on a network the user administers and drives its screens as a user would.
 */
public final class Screens {
    public final Casa casa;
    public final Network network;
    /**
     * Looked up once after start-up; if the main fragment is later replaced, this field still
     * holds the old one.
     */
    public final MainFragment main;

    public Screens() throws Exception {
        this(false);
    }

    /**
     * With bluetooth, Bluetooth and location are on, so that the app links the unit stand-ins of
     * link().
     */
    public Screens(boolean bluetooth) throws Exception {
        if (bluetooth) {
            // Turned on before the activity is built, so the app finds both on when it starts.
            RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter().enable();
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(true);
        }
        // the model thread of an earlier test has ended with that test's loopers
        EventPoster.thread = null;
        EventPoster.handler = null;
        casa = Robolectric.buildActivity(Casa.class).setup().get();
        idle();
        Utils.dialogShowing = false;
        // The network is marked loaded and admin-owned before it is added and shown; the idle lets
        // the fragment transaction commit so MainPage can be found by its tag.
        network = casa.domain.createNetwork();
        network.name = "Home";
        network.status = NetworkStatus.NetworkStatusLoaded;
        network.role = AccessRole.RoleAdmin;
        casa.domain.addNetwork(network);
        casa.ui.showNetworkPage(network, false);
        idle();
        main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
    }

    /**
     * Runs what the UI thread has due, layout passes included.
     */
    public static void idle() {
        // Advances the main looper clock by 100 ms and runs every task due by then, delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A unit of a fixture with the given controls ("dimmer", "rgb", "presence", "button"), shown
     * in the network's grid when cell is set.
     */
    public Unit unit(int id, String name, boolean cell, String... controls) throws Exception {
        // For id 1 and controls dimmer, rgb this builds
        // {"id":101,"controls":[{"type":"dimmer","name":"dimmer","length":8},{"type":"rgb","name":"rgb","length":18}]};
        // each name repeats its type and only rgb gets length 18.
        StringBuilder json = new StringBuilder("{\"id\":" + (100 + id) + ",\"controls\":[");
        for (int i = 0; i < controls.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"type\":\"").append(controls[i]).append("\",\"name\":\"").append(controls[i])
                    .append("\",\"length\":").append(controls[i].equals("rgb") ? 18 : 8).append("}");
        }
        // The fixture is fetched by the same 100 + id as in the JSON, filled from it, and then
        // builds the unit's state.
        SensorState fixture = casa.domain.getFixture(100 + id);
        fixture.fromJson(new JSONObject(json.append("]}").toString()));
        Unit unit = new Unit(network, id);
        unit.name = name;
        unit.fixture = fixture;
        unit.state = fixture.buildModel();
        network.attachUnit(unit);
        if (cell) {
            Cell unitCell = new Cell(network, CellType.CellTypeUnit);
            unitCell.unit = unit;
            unitCell.id = id;
            network.rootCell.addChild(unitCell);
        }
        return unit;
    }

    /**
     * A unit stand-in paired into the network as the unit, once the app has linked it.
     */
    public SimulatedUnit link(Unit unit) {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        // The network key is added only while the key store is empty, so linking a second unit
        // reuses the first key entry.
        if (network.keyStore.keys.isEmpty()) {
            network.keyStore.keys.add(new KeyStore.KeyEntry(BleTestCase.KEY, 1, KeyStore.KeyType.KeyTypeNetwork, AccessRole.RoleAdmin, null, "admin"));
        }
        // The address ends in the unit id as two hex digits: id 1 gives C0:00:00:00:00:01, id 10
        // gives C0:00:00:00:00:0A.
        unit.address = FixtureAddress.fromString(String.format("C0:00:00:00:00:%02X", unit.id));
        SimulatedUnit u = new SimulatedUnit(adapter, unit.address.asString(), false).pair(0x1A2B, unit.id);
        // The simulated unit holds the same key and the admin role ordinal under index 1, matching
        // the key entry given to the network.
        u.keys.put(1, BleTestCase.KEY);
        u.roles.put(1, AccessRole.RoleAdmin.ordinal());
        u.advertise();
        BleTestCase.await(() -> unit.getDevice() != null && unit.getDevice().isConnected());
        return u;
    }

    /**
     * Waits until the network's saved file holds the text.
     */
    public void awaitSaved(String text) {
        BleTestCase.await(() -> {
            // A missing file or a failed read counts as not yet saved, so the wait keeps polling
            // rather than failing while the file is written.
            try {
                return network.getFile().isFile() && new String(Files.readAllBytes(network.getFile().toPath())).contains(text);
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    public void tab(int id) {
        main.navigation.setSelectedItemId(id);
        idle();
    }

    public BasePage page() {
        idle();
        return casa.ui.getCurrentPage();
    }

    /**
     * Clicks the action bar button with the tag.
     */
    public void bar(String tag) {
        // The back button is found by its id in the activity's layout, not among the action bar
        // host's tagged buttons.
        View button = "back".equals(tag) ? casa.findViewById(R.id.actionBarLeft) : casa.ui.actionBarHost.buttons.findViewWithTag(tag);
        button.performClick();
        idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void clickTag(View root, Object tag) {
        // findViewWithTag compares tags with equals, so a tag may be a string or a model object
        // such as a scene or an enum constant.
        click(root.findViewWithTag(tag));
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Answers the photo picker the page started with a picture.
     */
    public static void pickPhoto(Casa casa) throws Exception {
        // Fails unless the last activity started for a result asked for ACTION_GET_CONTENT; the
        // reply is RESULT_OK with the URI of an 8 by 6 PNG written to a temp file.
        Intent pick = shadowOf(casa).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(casa).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    public static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}

/*
 * Tests the network setup pages: a picked network type takes effect only on done, the security
 * switches change the pairing settings that are then saved to the network file, and the configure
 * page sets a startup mode on every unit. showNetwork builds an admin network named "Studio" with
 * units 1 and 2 and shows its page. securitySwitch finds a row's switch by its label, and
 * savedPairing reads back what was written to disk, so saves can be awaited.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.model.AccessRole;
import app.model.Network;
import app.model.NetworkType;
import app.model.Unit;
import app.model.UnitStartupMode;
import app.ui.handlers.NetworkConfigurePage;
import app.ui.handlers.NetworkTypePage;
import app.ui.handlers.SecurityPage;
import app.ui.handlers.UpgradePage;
import veldenia.tridonic.R;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Inherits the running app (casa) and the tap, top, openMore, idle, await and tapId helpers from
 * ScreenTestCase.
 */
public class NetworkSettingsScreenTest extends ScreenTestCase {
    /**
     * Registers the network before showing its page, and idles so the page is built before the
     * first tap.
     */
    public Network showNetwork() {
        Network network = casa.domain.createNetwork();
        network.name = "Studio";
        network.role = AccessRole.RoleAdmin;
        network.units.add(new Unit(network, 1));
        network.units.add(new Unit(network, 2));
        casa.domain.addNetwork(network);
        casa.ui.showNetworkPage(network, false);
        idle();
        return network;
    }

    @Test
    public void typeIsPickedAndSaved() {
        Network network = showNetwork();
        tap(openMore(), "setup");
        UpgradePage setup = (UpgradePage) top();
        tap(setup, "type");
        NetworkTypePage types = (NetworkTypePage) top();
        ViewGroup list = (ViewGroup) types.getView().findViewById(R.id.network_type_list);
        // Type rows are tagged with their NetworkType value.
        list.findViewWithTag(NetworkType.NetworkTypeOpen).performClick();
        idle();
        assertTrue(setup.modified);
        // The choice is held by the setup page, marked modified, while the network keeps its old
        // type.
        assertEquals(NetworkType.NetworkTypePrivate, network.networkType);
        tap(setup, "done");
        // Done writes the held type into the network.
        assertEquals(NetworkType.NetworkTypeOpen, network.networkType);
    }

    /**
     * The switch of the security page's row with that name.
     */
    public static Switch securitySwitch(SecurityPage page, int name) {
        ViewGroup list = (ViewGroup) page.getView().findViewById(R.id.security_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = (TextView) row.findViewById(R.id.device_control_label);
            // Compares the row's label with the resource's text; rows without a label are skipped,
            // and no match returns null.
            if (label != null && label.getText().toString().equals(page.getString(name))) {
                return (Switch) row.findViewById(R.id.device_control_switch);
            }
        }
        return null;
    }

    /**
     * The pairing settings in the saved network file; none before it is written.
     */
    public static JSONObject savedPairing(Network network) {
        try {
            // Any failure, such as no file yet, bad JSON or no "pairing" object, gives an empty
            // object, so callers' optBoolean defaults apply.
            return new JSONObject(new String(Files.readAllBytes(network.getFile().toPath()), StandardCharsets.UTF_8)).getJSONObject("pairing");
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Test
    public void securitySwitchesShowAndChangeTheSavedSettings() throws Exception {
        Network network = showNetwork();
        // Kept to check that one round of changes raises the revision by exactly one.
        int revision = network.pairingSettings.revision;
        tap(openMore(), "setup");
        tap(top(), "security");
        SecurityPage security = (SecurityPage) top();
        // the network's settings: all five switches on
        int[] names = {R.string.network_performance_allowUnpair, R.string.network_performance_allowFlickUnpair,
                R.string.network_performance_allowAdminUnpair, R.string.network_performance_allowUpdates, R.string.network_performance_visibility};
        for (int name : names) {
            Switch toggle = securitySwitch(security, name);
            assertTrue(toggle.isChecked() && toggle.isEnabled());
        }
        // No time slider while the network is always visible.
        assertNull(security.getView().findViewById(R.id.device_control_slider));

        securitySwitch(security, R.string.network_performance_allowUpdates).performClick();
        securitySwitch(security, R.string.network_performance_visibility).performClick();
        // not always visible: the visibility time row comes, and a drag to its middle sets it
        SeekBar time = (SeekBar) security.getView().findViewById(R.id.device_control_slider);
        // Idling lays the new slider out, so getWidth below is not zero.
        idle();
        float middle = time.getWidth() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x = 1 and y = 10, then move and up at the middle, so the slider is dragged
            // rather than tapped at its end.
            time.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 1 : middle, 10, 0));
        }
        assertFalse(securitySwitch(security, R.string.network_performance_allowUpdates).isChecked());
        tap(security, "done");
        assertFalse(network.pairingSettings.allowUpdates);
        assertFalse(network.pairingSettings.alwaysVisible);
        assertEquals(revision + 1, network.pairingSettings.revision);
        // A drag to the middle gives about 30, within 2 either way.
        assertEquals(30, network.pairingSettings.visibilityTime, 2);
        // Defaults to true, so a file not yet written counts as unchanged and the poll waits for
        // the save.
        await(() -> !savedPairing(network).optBoolean("allowUpdates", true));
        assertFalse(savedPairing(network).getBoolean("alwaysVisible"));
        assertTrue(savedPairing(network).getBoolean("allowUnpair"));
    }

    @Test
    public void allUnitsAreConfigured() {
        Network network = showNetwork();
        tap(openMore(), "setup");
        tap(top(), "configure");
        NetworkConfigurePage configure = (NetworkConfigurePage) top();
        // The startup-in-last-mode action applies to every unit of the network in one step.
        tapId(configure, R.id.action_startup_in_last_mode);
        for (Unit unit : network.getUnits()) {
            assertEquals(UnitStartupMode.UnitStartupModeLast, unit.startupMode);
        }
        // Applying closes the configure page.
        assertFalse(top() instanceof NetworkConfigurePage);
    }
}

package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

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

import org.junit.Test;

public class NetworkSettingsScreenTest extends ScreenTestCase {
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
        list.findViewWithTag(NetworkType.NetworkTypeOpen).performClick();
        idle();
        assertTrue(setup.modified);
        assertEquals(NetworkType.NetworkTypePrivate, network.networkType);
        tap(setup, "done");
        assertEquals(NetworkType.NetworkTypeOpen, network.networkType);
    }

    @Test
    public void securitySettingsAreSavedToTheNetwork() {
        Network network = showNetwork();
        int revision = network.pairingSettings.revision;
        tap(openMore(), "setup");
        tap(top(), "security");
        SecurityPage security = (SecurityPage) top();
        assertNotSame(network.pairingSettings, security.settings);
        security.settings.allowUpdates = !network.pairingSettings.allowUpdates;
        security.settings.visibilityTime = 30;
        tap(security, "done");
        assertEquals(30, network.pairingSettings.visibilityTime);
        assertEquals(revision + 1, network.pairingSettings.revision);
    }

    @Test
    public void allUnitsAreConfigured() {
        Network network = showNetwork();
        tap(openMore(), "setup");
        tap(top(), "configure");
        NetworkConfigurePage configure = (NetworkConfigurePage) top();
        tapId(configure, R.id.action_startup_in_last_mode);
        for (Unit unit : network.getUnits()) {
            assertEquals(UnitStartupMode.UnitStartupModeLast, unit.startupMode);
        }
        assertFalse(top() instanceof NetworkConfigurePage);
    }
}

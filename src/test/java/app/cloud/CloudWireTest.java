/*
 * Uses two phones on one account to follow a lamp switch from start to finish. The cloud copy of
 * the network is edited to name a gateway device token and a bridge URL. The phone whose
 * domain.json holds that token acts as gateway, and the other phone reaches it through its
 * frontend wire. Once timers are switched on and both copies reach revision 2, a tap on the lamp
 * in the gateway's grid must turn the unit on in both and add a unitChanged report with its state
 * to client c1's reports.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import app.model.BitState;
import app.model.Cell;
import app.model.CellType;
import app.model.Network;
import app.model.Unit;
import app.ui.ScreenTestCase;
import app.ui.handlers.MainFragment;
import app.ui.handlers.SettingsPage;
import app.ui.handlers.UnitEditPage;
import veldenia.tridonic.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class CloudWireTest extends ScreenTestCase {
    @Test
    public void aLampSwitchedOnTheGatewayPhoneShowsOnTheRemotePhoneAndReachesTheBridge() throws Exception {
        new File(data, "fixture").mkdirs();
        // Fixture 5 describes a single dimmer control of length 8; the unit below uses it and
        // starts with state hex 00.
        Files.write(new File(data, "fixture/5.json").toPath(), "{\"id\":5,\"controls\":[{\"type\":\"dimmer\",\"length\":8}]}".getBytes(StandardCharsets.UTF_8));
        // a network with a lamp of fixture 5 in the cloud, whose copy names the gateway phone and a
        // foreign bridge
        signIn("ida@example.org", "Ida");
        Network created = casa.domain.createNetwork();
        created.name = "Home";
        Unit unit = new Unit(created, 1);
        unit.fixtureId = 5;
        unit.state = BitState.fromHex("00");
        created.attachUnit(unit);
        Cell cell = new Cell(created, CellType.CellTypeUnit);
        cell.unit = unit;
        cell.id = 1;
        created.rootCell.addChild(cell);
        code(cb -> cloud.createNetwork(created, cb));
        // Only the server's copy is changed here, so the gateway and bridge entries reach the
        // phones through the cloud; the bridge URL carries client c1 and token t1, and reports are
        // collected under c1.
        server.networks.get(created.id).json.put("gateway", new JSONObject().put("device", "phone-gw").put("name", "Ida's tablet"))
                .put("bridgeUrl", server.streamUrl() + "?client=c1&token=t1");

        // a remote phone and the gateway phone (its device token saved by an earlier start) sign in
        startPhone(null, null);
        code(cb -> cloud.loginUser("ida@example.org", "secret", cb));
        Network remote = casa.domain.findNetwork(created.id);
        // The token saved in domain.json is the device named as gateway in the cloud copy; this
        // phone's network must get a networkTimer, while the remote phone's frontend wire must be
        // online.
        startPhone(new JSONObject().put("token", "phone-gw"), null);
        code(cb -> cloud.loginUser("ida@example.org", "secret", cb));
        Network network = casa.domain.findNetwork(created.id);
        await(() -> remote.gateway.frontendWire != null && remote.gateway.frontendWire.isOnline() && network.gateway.networkTimer != null);

        // the gateway phone turns its timers on: it reports to the bridge, once synced everywhere
        casa.ui.showNetworkPage(network, false);
        idle();
        MainFragment main = (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
        // Navigation item 6020 opens the tab from which the timers and settings pages are tapped;
        // checking the device control switch there turns the timers on.
        main.navigation.setSelectedItemId(6020);
        idle();
        tap(top(), "timers");
        tap(top(), "settings");
        ((CompoundButton) ((SettingsPage) top()).row.findViewById(R.id.device_control_switch)).setChecked(true);
        idle();
        // Turning the timers on changes the network, so both copies must reach revision 2 before
        // the number of reports so far is taken as the baseline.
        await(() -> server.relay.reports.containsKey("c1") && remote.revision == 2 && network.revision == 2);
        List<JSONObject> reports = server.relay.reports.get("c1");
        int opening = reports.size();

        // back on the tabs, a tap on the lamp in the gateway phone's grid
        casa.onBackPressed();
        // The two back presses close the settings and timers pages before navigation item 6010
        // shows the unit grid.
        casa.onBackPressed();
        idle();
        main.navigation.setSelectedItemId(6010);
        idle();
        // The first grid item is the lamp cell added under rootCell, and clicking its icon
        // switches the unit.
        main.getUnitPage().adapter.getItems().get(0).icon.performClick();
        idle();
        await(() -> network.getUnit(1).isOn() && remote.getUnit(1).isOn());
        await(() -> reports.size() > opening);
        JSONObject report = reports.get(reports.size() - 1);
        assertEquals("unitChanged", report.getString("method"));
        // The newest report must be a unitChanged whose state equals the gateway unit's current
        // state in hex.
        assertEquals(network.getUnit(1).getState().toHex(), report.getString("state"));
    }
}

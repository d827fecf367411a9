/*
 * Checks a network's gateway end to end on Robolectric. A dimmer command goes both to a bridge
 * server over HTTP and to the demo listener. The per-unit updates it causes wait in pendingUpdates
 * until they are applied. The shared network() fixture sets up fixture 1's three controls and two
 * units with zeroed state, and other tests reuse it. A second test follows the cloud copy's
 * gateway field: while it names this device, a marker file exists in the data directory and a boot
 * broadcast starts the main activity; once another device is named, the marker goes and the
 * broadcast starts nothing.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.cloud.CloudTestCase;
import app.demo.DemoNetwork;
import app.hue.HueBridge;
import app.model.FixtureControlType;
import app.model.Network;
import app.model.Unit;
import hue.HueBridgeServer;
import veldenia.ambi.ui.Casa;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

public class GatewayTest extends CloudTestCase {

    /**
     * A network of the domain with units 1 and 2; their fixture has a dimmer, a button and a
     * colour source.
     */
    public static Network network(Casa casa) throws Exception {
        // Must run before loadJson below, because both units refer to fixture 1 and the tests read
        // its dimmer, button and colour-source controls.
        casa.domain.getFixture(1).fromJson(new JSONObject("{controls:[{type:dimmer,length:8},{type:button,length:1},{type:colorsource,length:2}]}"));
        Network network = new Network(casa.domain);
        network.loadJson(new JSONObject("{id:n1,units:[{id:1,fixture:1,state:'0000'},{id:2,fixture:1,state:'0000'}]}"));
        // Added to the domain so callers get a network the domain already holds.
        casa.domain.addNetwork(network);
        return network;
    }

    @Test
    public void commandsReachEveryTransportAndUpdatesAreCoalescedOnTheUiThread() throws Exception {
        HueBridgeServer server = new HueBridgeServer(0, "00:17:88:0a:0b:0c", "casa");
        try {
            server.addLight(1, "one", "LTW001");
            server.addLight(2, "two", "LTW001");
            Network network = network(casa);
            // The same user name the bridge server was created with.
            network.apiUser = "casa";
            Gateway gateway = network.gateway;
            // Slot 2 gets the demo listener, so the gateway has two transports here: this one and
            // the bridge attached below.
            gateway.setListener(2, new DemoNetwork(network));
            HueBridge bridge = new HueBridge(casa.hueConnector, "0017880a0b0c", "http://" + server.address() + "/");
            bridge.setNetwork(network);
            // The bridge is refreshed before any command is sent.
            bridge.refresh();

            // On the bridge's brightness scale, where 254 is full (see HueTest), level 0.5 gives
            // 254 * 0.5 = 127, which the await below expects for both lights.
            gateway.setDimmer(0.5f, null);
            Unit unit = network.getUnit(1);
            assertEquals(0.5f, unit.getLevel(), 0.01f);
            // both transports changed both units: one pending update per unit until the UI thread
            assertEquals(2, gateway.pendingUpdates.size());
            await(() -> server.state(1).optInt("bri") == 127 && server.state(2).optInt("bri") == 127);
            // Once the bridge shows the new brightness, the two queued updates are expected to
            // have been applied and the queue to be empty.
            assertEquals(0, gateway.pendingUpdates.size());

            // without Bluetooth or a remote wire, a button press takes the demo path
            gateway.handleButton(unit, 1, true);
            // The press is read back from unit 1's state bits through its button control, not from
            // any reply.
            assertEquals(1, unit.findControl(FixtureControlType.FixtureControlTypeButton).extractValue(unit.getState()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void thePhoneNamedTheNetworksGatewayIsStartedAgainAfterBoot() throws Exception {
        signIn("gil@example.org", "Gil");
        Network network = casa.domain.createNetwork();
        // The network is created on the cloud server before it is added locally, so network.update
        // later has a cloud copy to read.
        code(cb -> cloud.createNetwork(network, cb));
        casa.domain.addNetwork(network);
        // The file "gw" in the data directory marks that this device runs as the network's
        // gateway.
        File marker = new File(casa.domain.getDataDir(), "gw");

        // the cloud's copy names this phone the gateway: the domain's tick starts it
        JSONObject json = server.networks.get(network.id).json;
        // The device field carries the domain's token, which is how the cloud copy names this
        // device.
        json.put("gateway", new JSONObject().put("device", casa.domain.token).put("name", "Gil's phone"));
        code(network::update);
        await(marker::exists);
        // Earlier started activities are cleared so that the assertion below sees only what the
        // boot broadcast starts.
        shadowOf(casa.getApplication()).clearNextStartedActivities();
        casa.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the broadcast receiver run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(casa.getApplication()).getNextStartedActivity();
        assertEquals(Casa.class.getName(), started.getComponent().getClassName());

        // another phone takes over
        json.put("gateway", new JSONObject().put("device", "another phone").put("name", "Ann's phone"));
        code(network::update);
        await(() -> !marker.exists());
        casa.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With another device named and the marker gone, the same broadcast starts no activity.
        assertNull(shadowOf(casa.getApplication()).getNextStartedActivity());
    }
}

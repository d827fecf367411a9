/*
 * Tests the bridge connector against a local bridge server. The app is rebuilt with its cloud and
 * discovery addresses pointed at test servers. A network is bound to the found bridge either by
 * its MAC locally or through a cloud network that holds that MAC. Refresh tasks then copy light
 * state into units, and a level that has just been set must survive a poll that still shows the
 * old brightness.
 */
package app.hue;

import static org.junit.Assert.assertEquals;

import com.typesafe.config.ConfigFactory;

import app.cloud.CloudTestCase;
import app.core.GatewayTest;
import app.model.Network;
import app.model.Unit;
import cloud.CloudServer;
import hue.HueBridgeServer;
import veldenia.ambi.CasaApplication;
import veldenia.ambi.ui.Casa;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HueTest extends CloudTestCase {
    /**
     * The bridge's MAC without colons, as networks hold it in bridgeMac.
     */
    static final String MAC = "0017880a0b0c";
    HueBridgeServer bridge;

    /** The bridge stand-in, then the app with its cloud and discovery settings pointed at them. */
    @Override
    public void startApp() {
        try {
            bridge = new HueBridgeServer(0, "00:17:88:0a:0b:0c", "casa");
            // Light 1 starts on at brightness 254, which the refresh reads as level 1.0.
            bridge.addLight(1, "one", "LTW001").getJSONObject("state").put("on", true).put("bri", 254);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        CasaApplication app = (CasaApplication) RuntimeEnvironment.getApplication();
        // The test keys are parsed first and fall back to the existing config, so only these three
        // settings change; resolve() then settles substitutions.
        app.appService = ConfigFactory.parseString("cloud.server = \"" + server.url() + "\"\ncloud.stream = \"" + server.streamUrl()
                + "\"\nvariant.base.Tridonic.hueDiscovery = \"http://" + bridge.address() + "/\"")
                .withFallback(app.appService).resolve();
        // The activity is built after the config change so that its connectors use the test
        // addresses.
        casa = Robolectric.buildActivity(Casa.class).setup().get();
        cloud = casa.cloudConnector;
    }

    @After
    public void stopBridge() {
        bridge.stop();
    }

    /** A network with the bridge's MAC, bound when a discovery finds the bridge. */
    Network bound() throws Exception {
        // Waits for the start-up discovery to finish and find the bridge before the network
        // exists, so the binding comes from the discover() below.
        await(() -> casa.hueConnector.discoveryTime == 0 && !casa.hueConnector.bridges.isEmpty());
        Network network = GatewayTest.network(casa);
        network.bridgeMac = MAC;
        network.apiUser = "casa";
        // The found bridges are cleared so that the next discover() reports the bridge again, now
        // that a network holds its MAC.
        casa.hueConnector.bridges.clear();
        casa.hueConnector.discover();
        await(() -> network.gateway.hue != null);
        return network;
    }

    @Test
    public void discoveredBridgeIsBoundByMacAndRefreshesItsLightsIntoUnits() throws Exception {
        Network network = bound();
        new HueRefreshTask(casa.hueConnector).run();
        assertEquals(1.0f, network.getUnit(1).getLevel(), 0.01f);
    }

    @Test
    public void bridgeOfNoLocalNetworkIsLookedUpInTheCloud() throws Exception {
        CloudServer.Net net = new CloudServer.Net();
        net.id = "n9";
        net.json = new JSONObject().put("name", "Hue home").put("bridgeMac", MAC).put("apiUser", "casa");
        await(() -> casa.hueConnector.discoveryTime == 0 && !casa.hueConnector.bridges.isEmpty());
        // The cloud network is added only after the first discovery, so it is the second
        // discover() that looks the MAC up; finally removes it again.
        server.networks.put(net.id, net);
        try {
            casa.hueConnector.bridges.clear();
            casa.hueConnector.discover();
            await(() -> casa.domain.findNetwork("n9") != null && casa.domain.findNetwork("n9").gateway.hue != null);
        } finally {
            server.networks.remove(net.id);
        }
    }

    @Test
    public void aSetLightReachesTheBridgeAndAStalePollDoesNotRevertIt() throws Exception {
        Network network = bound();
        new HueRefreshTask(casa.hueConnector).run();
        Unit unit = network.getUnit(1);
        // Level 0.5 maps to brightness 127 on the bridge's 254 scale.
        unit.setValue(0.5f);
        await(() -> bridge.state(1).optInt("bri") == 127 && bridge.state(1).optBoolean("on"));
        // a poll answered before the bridge took the change
        bridge.state(1).put("bri", 200);
        new HueRefreshTask(casa.hueConnector).run();
        assertEquals(0.5f, unit.getLevel(), 0.01f);
    }
}

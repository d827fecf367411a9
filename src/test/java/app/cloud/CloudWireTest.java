package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.gateway.wire.BackendGateway;
import app.gateway.wire.ForeignGatewayWire;
import app.gateway.wire.FrontendWire;
import app.gateway.wire.KeepAliveTask;
import app.model.BitState;
import app.model.Network;
import app.model.Unit;
import veldenia.ambi.gateway.remote.CloudStream;

import org.json.JSONObject;
import org.junit.Test;

public class CloudWireTest extends CloudTestCase {
    @Test
    public void gatewayRemoteControlBridgeReportsKeepAliveAndClose() throws Exception {
        signIn("ida@example.org", "Ida");
        Network network = casa.domain.createNetwork();
        code(cb -> cloud.createNetwork(network, cb));

        // the cloud's copy names this phone the network's gateway: the domain's tick opens the wire
        JSONObject json = server.networks.get(network.id).json;
        json.put("gateway", new JSONObject().put("device", casa.domain.token).put("name", "Ida's phone"));
        code(network::update);
        Unit lamp = new Unit(network, 1);
        network.attachUnit(lamp);
        network.gateway.onConnect();
        BackendGateway gateway = network.gateway.networkTimer;

        // another phone, which the cloud's copy tells of that gateway, controls the network through it
        json.put("gateway", new JSONObject().put("device", "another phone").put("name", "Ida's phone"));
        Network remote = casa.domain.createNetwork();
        remote.id = network.id;
        remote.session = (String) call(cb -> cloud.requestSession(network, cb))[1];
        code(remote::update);
        Unit remoteLamp = new Unit(remote, 1);
        remote.attachUnit(remoteLamp);
        remote.gateway.onConnect();
        FrontendWire frontend = remote.gateway.frontendWire;
        await(frontend::isOnline);

        frontend.recordUpdate(remoteLamp, BitState.fromHex("0a0b"), null);
        await(() -> "0a0b".equals(lamp.getState().toHex()));
        lamp.online = true;
        gateway.unitChanged(lamp);
        await(() -> remoteLamp.online && "0a0b".equals(remoteLamp.getState().toHex()));

        // reports to a foreign bridge
        network.bridgeUrl = server.streamUrl() + "?client=c1&token=t1";
        ForeignGatewayWire bridge = new ForeignGatewayWire(network);
        bridge.open();
        await(() -> server.relay.reports.containsKey("c1"));
        JSONObject report = server.relay.reports.get("c1").get(0);
        assertEquals("unitChanged", report.getString("method"));
        assertEquals(1, report.getInt("unit"));

        // the gateway goes: the remote phone hears it; an idle stream closes
        gateway.close();
        await(() -> !frontend.isOnline());
        frontend.onPause();
        CloudStream stream = casa.client;
        assertTrue(stream.wires.isEmpty());
        stream.lastActivityTime = 0;
        new KeepAliveTask(stream).run();
        assertNull(stream.socket);
    }
}

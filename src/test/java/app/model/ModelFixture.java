package app.model;

import org.robolectric.Robolectric;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

/**
 * Starts the app's activity, whose graph builds the Domain, and makes small networks in it.
 */
public final class ModelFixture {
    private ModelFixture() {
    }

    public static Casa start() {
        return Robolectric.buildActivity(Casa.class).setup().get();
    }

    public static Network network(Domain domain, String id) {
        Network network = new Network(domain);
        network.id = id;
        network.name = "Net " + id;
        domain.addNetwork(network);
        return network;
    }

    /**
     * A fixture type with a dimmer (bits 0-7) and a colour temperature control (bits 8-15).
     */
    public static SensorState lamp(Domain domain) throws Exception {
        SensorState fixture = domain.getFixture(7);
        fixture.fromJson(new org.json.JSONObject("{\"model\":\"L1\",\"controls\":["
                + "{\"type\":\"dimmer\",\"length\":8},"
                + "{\"type\":\"temperature\",\"length\":8,\"min\":2700,\"max\":6500}]}"));
        return fixture;
    }

    public static Unit unit(Network network, int id, SensorState fixture) {
        Unit unit = new Unit(network, id);
        unit.name = "Unit " + id;
        unit.fixture = fixture;
        unit.state = new BitState(fixture.modelId);
        network.attachUnit(unit);
        return unit;
    }
}

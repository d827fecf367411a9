/*
 * Unpairs a linked and authorized simulated unit and checks that the unit's networkId is reset to
 * 0. The user path queues an UnpairOp on the link and watches the UnpairState values it reports.
 * The admin path calls BluetoothConnector.unpair, once for a secure unit and once for a legacy
 * unit.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.UnpairOp;
import app.ble.gateway.core.UnpairState;
import app.util.Utils;
import ble.SimulatedUnit;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class UnpairTest extends BleTestCase {

    @Test
    public void userUnpairsAUnit() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        DeviceConnection link = link(u);
        await(link::isAuthorized);
        List<UnpairState> states = new ArrayList<>();
        // The link is given as both of UnpairOp's first arguments, and states collects every state
        // reported; the last state must be UnpairStateSucceeded.
        UnpairOp op = new UnpairOp(link, link, states::add);
        op.timeout = 15000;
        link.enqueueAction(op);
        await(() -> states.contains(UnpairState.UnpairStateSucceeded) || states.contains(UnpairState.UnpairStateFailed));
        assertEquals(UnpairState.UnpairStateSucceeded, states.get(states.size() - 1));
        assertEquals(0, u.networkId);
    }

    @Test
    public void adminUnpairsWithTheKeyTheCloudGives() throws Exception {
        adminUnpair(true);
    }

    @Test
    public void adminUnpairsALegacyUnitWithTheNetworksPairingKey() throws Exception {
        adminUnpair(false);
    }

    public void adminUnpair(boolean secure) throws Exception {
        SimulatedUnit u = paired(network.getUnit(1), secure);
        u.unpairKey = Utils.randomBytes(16);
        // unpair.json in data maps the hex of the unit's hash to the hex of its fresh unpairKey,
        // which is where the admin unpair gets the key from.
        Utils.writeFile(new File(data, "unpair.json"), ("{\"" + Utils.toHex(u.hash) + "\": \"" + Utils.toHex(u.unpairKey) + "\"}").getBytes());
        DeviceConnection link = link(u);
        await(link::isAuthorized);
        AtomicReference<Boolean> result = new AtomicReference<>();
        BluetoothConnector.unpair(link, result::set);
        await(() -> result.get() != null);
        assertTrue(result.get());
        assertEquals(0, u.networkId);
    }
}

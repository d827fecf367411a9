/*
 * Checks traffic over the gateway connection of unit 1. A state reported by the unit reaches
 * another unit's model, and a state applied in the app reaches the unit. Stopping and restarting
 * the activity sends the network's time. Level, temperature and parameter commands go out framed
 * and come back answered.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.ble.gateway.core.DeviceConnection;
import app.model.BitState;
import app.model.Parameter;
import app.model.Unit;
import app.network.command.CommandType;
import app.util.ByteReader;
import ble.SimulatedUnit;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

public class GatewayTest extends BleTestCase {

    /**
     * Waits for the state characteristic as well as authorization, because the state and command
     * tests go through it.
     */
    public SimulatedUnit gateway() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        DeviceConnection link = link(u);
        await(() -> link.isAuthorized() && network.gateway.bluetooth.stateCharacteristic != null);
        return u;
    }

    @Test
    public void unitStatesGoBothWaysAndTheTimeIsSent() throws Exception {
        SimulatedUnit u = gateway();
        Unit two = network.getUnit(2);
        u.states.put(2, new byte[]{(byte) 200});
        u.levels.put(2, 51);
        u.report(2);
        // Unit 2's state byte 200 reaches the app as one byte; level 51 becomes a ratio of 51 /
        // 255 = 0.2.
        await(() -> two.state.size == 1 && two.state.getByte(0) == 200);
        assertEquals(0.2f, two.levelRatio, 0.001f);

        Unit one = network.getUnit(1);
        // A state applied to unit 1 in the app must arrive in the unit's states map unchanged.
        one.applyState(new BitState(new byte[]{42}), null);
        await(() -> u.states.containsKey(1));
        assertArrayEquals(new byte[]{42}, u.states.get(1));

        // the time goes out once the app has been away: stopped and started again
        network.timeZone = TimeZone.getTimeZone("Europe/Berlin");
        // No time is sent before the activity has been away.
        assertNull(u.time);
        controller.pause().stop();
        controller.start().resume();
        await(() -> u.time != null);
        // The time starts with an unsigned 2-byte year, then 5 skipped bytes, then the zone offset
        // in minutes as a signed short (60 for Berlin in winter, 120 in summer), an int, and a
        // byte of -60 during daylight saving time and 60 outside it.
        ByteReader time = new ByteReader(u.time);
        assertEquals(Calendar.getInstance(network.timeZone).get(Calendar.YEAR), time.readUnsignedShort());
        time.skipBytes(5);
        assertEquals(network.timeZone.getOffset(System.currentTimeMillis()) / 60000, time.readShort());
        time.readInt();
        assertEquals(network.timeZone.inDaylightTime(new java.util.Date()) ? -60 : 60, time.readByte());
    }

    @Test
    public void commandsAreFramedSentAndAnswered() throws Exception {
        SimulatedUnit u = gateway();
        network.gateway.setDimmer(0.5f, null);
        network.gateway.setTemperature(2700, null);
        await(() -> u.commands.size() >= 2);
        // The commands arrive in the order sent: level 0.5 comes out as 128 and 2700 as 54, each
        // after the command type and a 0.
        assertArrayEquals(new int[]{CommandType.CommandTypeAllUnitsLevel.ordinal(), 0, 128}, u.commands.get(0));
        assertArrayEquals(new int[]{CommandType.CommandTypeAllUnitsTemperature.ordinal(), 0, 54}, u.commands.get(1));

        Unit one = network.getUnit(1);
        // A one-byte parameter with tag 3 and range 0 to 100; the unit holds 25 under tag 3, and
        // once the answer is read back the unit's value for it must read "25".
        Parameter p = Parameter.fromJson(new JSONObject("{\"tag\":3,\"length\":1,\"minValue\":\"0\",\"maxValue\":\"100\"}"), one.fixture);
        u.parameters.put(3, new byte[]{25});
        network.gateway.setParameter(p, one);
        await(() -> one.getParameterValue(p) != null);
        assertEquals("25", one.getParameterValue(p));
    }
}

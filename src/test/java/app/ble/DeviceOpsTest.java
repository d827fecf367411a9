/*
 * Checks single-unit operations over an authorized DeviceConnection. The unit's fixture and
 * hardware config are read. A blink count is written, and a flagged crash report is read and
 * cleared. Diagnostics rows are read from each handle into a JSON report keyed by unit id.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.DiagnosticsRetriever;
import app.model.FixtureStatus;
import app.model.SensorState;
import ble.SimulatedUnit;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class DeviceOpsTest extends BleTestCase {

    /**
     * Waits for authorization as well, since the tests below need an authorized link.
     */
    public DeviceConnection open(SimulatedUnit u) {
        DeviceConnection link = link(u);
        await(link::isAuthorized);
        return link;
    }

    @Test
    public void fixtureAndHardwareConfigAreReadFromTheUnit() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        DeviceConnection link = open(u);
        SensorState fixture = link.getSensorState();
        // With the status set to not found first, the wait passes only once a load sets it to
        // loaded again.
        fixture.status = FixtureStatus.FixtureStatusNotFound;
        await(() -> fixture.status == FixtureStatus.FixtureStatusLoaded);
        assertEquals("Spot", fixture.model);
        assertEquals(1, fixture.getControls().size());
        assertArrayEquals(u.hardwareConfig, link.hardwareConfig);
    }

    @Test
    public void blinkIsWrittenAndCrashReportsAreReadAndCleared() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        DeviceConnection link = open(u);
        // Stays null until the blink callback runs, so the wait below ends on the callback's
        // result, true or false.
        AtomicReference<Boolean> blinked = new AtomicReference<>();
        BluetoothConnector.blink(link, 3, blinked::set);
        await(() -> blinked.get() != null);
        assertTrue(blinked.get());
        assertEquals(3, u.blink);

        casa.settings.setExtendedInfo(true);
        u.crashReport = new byte[]{9, 9};
        // Bit 0 of the flags is set and the unit advertises again, so the app sees the flag; the
        // test ends once the unit's report is cleared and the connector's queue is empty.
        u.flags |= 1;
        u.advertise();
        await(() -> u.crashReport == null && connector.crashReportQueue.isEmpty());
    }

    @Test
    public void diagnosticsAreDumpedToJson() throws Exception {
        SimulatedUnit u = paired(network.getUnit(1), true);
        open(u);
        u.diagnostics.add(new byte[]{1, 2});
        u.diagnostics.add(new byte[]{3});
        DiagnosticsRetriever retriever = new DiagnosticsRetriever(network, null);
        // Both units are handles, but only unit 1 answers. rowIndex 2 means both were walked
        // through, and the report holds one key, "1", with the two rows; bytes {1, 2} come out as
        // "0102".
        retriever.handles = network.getUnits();
        retriever.retrieveNextRow();
        await(() -> retriever.rowIndex == 2 && retriever.currentTarget != null && u.diagnostics.isEmpty() && retriever.report.length() == 1
                && retriever.report.optJSONArray("1").length() == 2);
        assertEquals("0102", retriever.report.getJSONArray("1").getString(0));
    }
}

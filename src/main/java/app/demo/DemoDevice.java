/*
 * Simulated connection that stands in for a real device link for a demo unit. The constructor
 * copies address, device, fixture and identity from the unit and fixes the capability, protocol
 * and signal values. The overrides then report connected, authenticated, ready, visible and idle
 * with no checks, so callers that wait for readiness proceed at once.
 */
package app.demo;

import app.ble.gateway.core.CpuType;
import app.ble.gateway.core.DeviceConnection;
import app.model.ControlStrings;
import app.model.FirmwareGrade;
import app.model.FixtureAddress;
import app.model.Unit;
import app.util.Utils;

import java.util.Locale;

public final class DemoDevice extends DeviceConnection {

    public DemoDevice(Unit unit) {
        super(unit.fixtureAddress, unit.getDevice().address);
        setUnit(unit);
        setUnitId(unit.id);
        // The assignment inside the call stores the unit's device in the inherited field, and the
        // same address is formatted as text.
        addressText = Utils.toHexString((device = unit.device).address, 16);
        simulated = true;
        capabilities = 8192;
        setFixture(unit.fixture);
        protocolVersion = 11;
        // Signal strength comes from the fixture id, so each demo unit shows a stable value in the
        // range -79 to -49. For example, fixture id 37 gives 37 % 16 = 5, and 5 - 64 = -59. A
        // negative id keeps its sign under Java's remainder: -3 gives -67.
        setRssi((unit.fixture.id % 16) - 64);
    }


    // --- DeviceConnection overrides

    @Override
    public FixtureAddress getAddressOrUnitAddress() {
        return unit != null ? unit.fixtureAddress : null;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "DemoDevice(unitID=%d)", unit.id);
    }

    @Override
    public ControlStrings getFixtureOrUnitFixture() {
        return unit != null ? unit.fixture : null;
    }

    @Override
    public CpuType getCpuType() {
        return CpuType.CPU_nRF52;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public FirmwareGrade getStatus() {
        return FirmwareGrade.FirmwareGradeExtended;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isUpdating() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isAuthenticated() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

} // class

/*
 * Base Device that wraps either a model Unit or a standalone FixtureAddress and SensorState pair,
 * depending on which constructor is used. The address and fixture getters prefer the object's own
 * fields and fall back to the unit's, so both kinds of instance answer the same queries. Nearly
 * every other Device method returns a fixed default: not connected, not reachable, not paired,
 * visible, supported, unknown CPU, no compatibility, and zero or null for values. Subclasses
 * override these defaults.
 */
package app.core;

import android.bluetooth.BluetoothDevice;

import app.ble.gateway.core.Compatibility;
import app.ble.gateway.core.CpuType;
import app.log.format.LogMessages;
import app.model.FirmwareGrade;
import app.model.FixtureAddress;
import app.model.Network;
import app.model.SensorState;
import app.model.Unit;

public class AbstractDevice implements Device {
    /**
     * Set only by the single-argument constructor; it stays null on the address-and-fixture path.
     */
    public Unit unit;

    /**
     * Own address and fixture; when either is null, the getters below read the unit's value
     * instead.
     */
    public FixtureAddress address;
    public SensorState fixture;

    public AbstractDevice(Unit unit) {
        this.unit = unit;
    }

    public AbstractDevice(FixtureAddress address, SensorState fixture) {
        this.address = address;
        this.fixture = fixture;
    }

    @Override
    public int getUnitId() {
        Unit u = this.unit;
        // An instance with no unit reports id 0.
        return u != null ? u.id : 0;
    }

    @Override
    public FixtureAddress getAddressOrUnitAddress() {
        // The own address wins; if it is null the unit's address is used, and with neither present
        // the result is null.
        if (address == null) {
            return unit != null ? unit.address : null;
        }
        return address;
    }

    @Override
    public SensorState getFixtureOrUnitFixture() {
        if (fixture == null) {
            return unit != null ? unit.fixture : null;
        }
        return fixture;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public int getFlags() { return 0; }

    @Override
    public String name() {
        return null;
    }

    @Override
    public boolean isPaired() {
        return false;
    }

    @Override
    public CpuType getCpuType() {
        return CpuType.CPU_unknown;
    }

    @Override
    public float getSignal() {
        return 0;
    }

    @Override
    public boolean isBusy() { return false; }

    @Override
    public boolean isClaimed() {
        return false;
    }

    @Override
    public boolean isReachable() {
        return false;
    }

    @Override
    public boolean isSecure() { return false; }

    @Override
    public boolean isSelected() { return false; }

    @Override
    public boolean isUpdating() { return false; }

    @Override
    public boolean isLocked() { return false; }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public Network getGateway() {
        // Reads unit directly, so it needs an instance built from a Unit; with the two-argument
        // constructor unit is null and this throws NullPointerException.
        return unit.network;
    }

    @Override
    public Compatibility getCompatibility(Network gateway) {
        return Compatibility.CompatibilityNo;
    }

    @Override
    public int getProductId() {
        return 0;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public int getFirmwareVersion() {
        return 0;
    }

    @Override
    public FirmwareGrade getStatus() {
        return null;
    }

    @Override
    public int compareTo(Device o) {
        // Every device compares equal, so a stable sort keeps these instances in their existing
        // order.
        return 0;
    }

    @Override
    public boolean isConfigured() { return false; }

    @Override
    public boolean isNew() { return false; }

    @Override
    public boolean isSupported() { return true; }

    @Override
    public Unit getUnit() { return unit; }

    public boolean isPersistent() { return true; }

    public boolean isMeshDevice() { return true; }

    @Override
    public String toString() {
        // Prints the own address and fixture fields, not the unit fallbacks, so a unit-backed
        // device shows null for both.
        return LogMessages.newBuilder("AbstractDevice: unitID=")
                .append(getUnitId())
                .append(" address=")
                .append(address)
                .append(" fixture=")
                .append(fixture)
                .toString();
    }
}

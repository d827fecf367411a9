/*
 * Defines what the app can ask of any device: identity and firmware numbers, its Bluetooth handle
 * and connection, signal, a set of boolean status flags, its Unit, network and fixture data, and
 * compatibility with a given Network. Devices are Comparable with one another, and getRank and
 * isAvailable have defaults that implementers may override.
 */
package app.core;

import android.bluetooth.BluetoothDevice;

import app.ble.gateway.core.Compatibility;
import app.ble.gateway.core.CpuType;
import app.model.FirmwareGrade;
import app.model.FixtureAddress;
import app.model.Network;
import app.model.SensorState;
import app.model.Unit;

public interface Device extends Comparable<Device> {
    String name();
    BluetoothDevice getBluetoothDevice();
    boolean isConnected();
    int getVersion();
    int getDeviceType();
    int getFirmwareVersion();
    FirmwareGrade getStatus();
    Compatibility getCompatibility(Network gateway);
    int getFlags();
    float getSignal();
    boolean isPaired();
    CpuType getCpuType();
    boolean isActive();
    boolean isClaimed();
    boolean isReachable();
    boolean isSecure();
    boolean isSelected();
    boolean isUpdating();
    boolean isLocked();
    boolean isBusy();
    boolean isVisible();
    int getUnitId();
    int getLevel();
    Network getGateway();
    int getProductId();
    boolean isNew();
    boolean isSupported();
    Unit getUnit();
    FixtureAddress getAddressOrUnitAddress();
    SensorState getFixtureOrUnitFixture();
    boolean isConfigured();

    /** Higher ranks sort first. */
    default int getRank() {
        return 0;
    }

    /**
     * By default a device counts as available exactly when it is reachable.
     */
    default boolean isAvailable() {
        return isReachable();
    }
}

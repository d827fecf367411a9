package app.core;

import android.bluetooth.BluetoothDevice;

import app.ble.gateway.core.Compatibility;
import app.ble.gateway.core.CpuType;
import app.model.FirmwareGrade;
import app.model.FixtureAddress;
import app.model.Installation;
import app.model.SensorState;
import app.model.Unit;

/**
 * Common view of a device for listing and sorting. As a Comparable, compareTo decides list order.
 * In AbstractDevice the ...OrUnit... getters prefer the device's own value and fall back to its
 * Unit's.
 */
public interface Device extends Comparable<Device> {
    String name();
    BluetoothDevice getBluetoothDevice();
    boolean isConnected();
    int getVersion();
    int getDeviceType();
    int getFirmwareVersion();
    FirmwareGrade getStatus();
    Compatibility getCompatibility(Installation gateway);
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
    Installation getGateway();
    int getProductId();
    boolean isNew();
    boolean isSupported();
    Unit getUnit();
    FixtureAddress getAddressOrUnitAddress();
    SensorState getFixtureOrUnitFixture();
    boolean isConfigured();
}

/*
 * Single-method callback that receives a DeviceAction through onApplied.
 */
package app.ble.gateway.core;

public interface ActionListener {
    void onApplied(DeviceAction action);
}

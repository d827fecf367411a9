/*
 * Callback run when a DeviceAction ends without a normal result; OperationTimeout calls it after
 * finishing a timed-out action.
 */
package app.ble.gateway.core;

public interface OperationListener {
    void onOperationDone(DeviceAction op);
}

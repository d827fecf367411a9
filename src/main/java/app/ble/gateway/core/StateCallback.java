/*
 * Receives the success or failure flag of a device action.
 */
package app.ble.gateway.core;

public interface StateCallback {
	void onResult(boolean s);
}

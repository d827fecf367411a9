/*
 * Empty marker type; ReadCharacteristicTask casts its listener to BluetoothConnector.ReadCallback.
 */
package app.ble.gateway.core;

public interface ConnectCallback
{
}

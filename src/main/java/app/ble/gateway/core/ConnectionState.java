/*
 * Connection lifecycle states; all caches values() so the array is not copied on every call.
 */
package app.ble.gateway.core;

public enum ConnectionState {
    ConnectionClosed,
    ConnectionConnecting,
    ConnectionOpened;

    public static final ConnectionState[] all = values();
}

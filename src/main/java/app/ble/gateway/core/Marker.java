/*
 * Empty interface; implementing it only adds the type.
 */
package app.ble.gateway.core;

public interface Marker {
}

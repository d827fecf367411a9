/*
 * Callback that decides whether a device action accepts a given device event.
 */
package app.ble.gateway.core;

public interface ActionFilter
{
    boolean accept(DeviceAction action, DeviceEvent event);
}

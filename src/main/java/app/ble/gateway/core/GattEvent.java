/*
 * Names six GATT events: characteristic reads, writes, notification and value changes, unpairing
 * and signature authentication.
 */
package app.ble.gateway.core;

public enum GattEvent {
    Event_didUpdateValueForCharacteristic,
    Event_didWriteValueForCharacteristic,
    Event_didUpdateNotificationStateForCharacteristic,
    Event_didChangedValueForCharacteristic,
    Event_wasUnpaired,
    Event_wasAuthBySig
}

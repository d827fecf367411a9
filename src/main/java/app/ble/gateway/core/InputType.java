/*
 * Kinds of device inputs: smart switch, numbered push buttons and plain buttons, and a rotary
 * switch.
 */
package app.ble.gateway.core;

public enum InputType {
    InputTypeSmartSwitch,
    InputTypePushButton0,
    InputTypePushButton1,
    InputTypePushButton2,
    InputTypePushButton3,
    InputTypePushRotarySwitch,
    InputTypeButton0,
    InputTypeButton1,
    InputTypeButton2,
    InputTypeButton3;

    /**
     * values() returns a new array on every call, so VALUES caches one for ordinal lookups.
     */
    public static final InputType[] VALUES = values();
}

/*
 * Kinds of fixture; all caches values() once so lookups by ordinal need no fresh array.
 */
package app.model;

public enum FixtureType
{
    FixtureTypeLuminaire,

    FixtureTypeDriver,

    FixtureTypeBatterySwitch,

    FixtureTypePushButton,

    FixtureTypeSensor,

    FixtureTypeBatterySensor,

    FixtureTypeGateway;

    public static final FixtureType[] all = values();
}

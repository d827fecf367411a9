/*
 * Kinds of fixture control, ranging from dimming and colour channels through read-only indicators
 * such as battery, overheat and ballast failure to sensors, buttons, light level, presence and a
 * catch-all Unknown. The control classes in this package return one of these from getControlType.
 */
package app.model;

public enum FixtureControlType {
    FixtureControlTypeNotUsed,
    FixtureControlTypeDimmer,
    FixtureControlTypeColorTemperature,
    FixtureControlTypeRGB,
    FixtureControlTypeXY,
    FixtureControlTypeColorSource,
    FixtureControlTypeAmbientTemperature,
    FixtureControlTypeBattery,
    FixtureControlTypeOverheatIndicator,
    FixtureControlTypeBallastFailureIndicator,
    FixtureControlTypeVertical,
    FixtureControlTypeWhite,
    FixtureControlTypeSensorGroup,
    FixtureControlTypeSensorGroupValue,
    FixtureControlTypeSensor,
    FixtureControlTypeSlider,
    FixtureControlTypeOnOff,
    FixtureControlTypeButton,
    FixtureControlTypePushButton,
    FixtureControlTypeWhiteColorBalance,
    FixtureControlTypeLux,
    FixtureControlTypePresence,
    FixtureControlTypeRevision,
    FixtureControlTypeUnknown
}

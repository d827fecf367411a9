package app.ui.handlers;

/**
 * What a UnitPage shows of its unit.
 */
public enum UnitPageMode {
    UnitPageModeLuminaire,
    UnitPageModeGateway,
    UnitPageModeSwitch,
    UnitPageModeSensor
}

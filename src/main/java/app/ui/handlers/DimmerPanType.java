/*
 * Seven constants for dimmer pan states, from selecting through hiding, with DimmerPanTypeNone
 * among them.
 */
package app.ui.handlers;

public enum DimmerPanType {
    DimmerPanTypeSelecting,
    DimmerPanTypeLevel,
    DimmerPanTypeTemperature,
    DimmerPanTypeVertical,
    DimmerPanTypeHeight,
    DimmerPanTypeNone,
    DimmerPanTypeHiding
}

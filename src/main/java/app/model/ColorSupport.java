/*
 * Colour modes a device accepts: none, HS, XY, or both.
 */
package app.model;

public enum ColorSupport {
    ColorSupportNone,
    ColorSupportHS,
    ColorSupportXY,
    ColorSupportBoth;
}

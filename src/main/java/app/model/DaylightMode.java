/*
 * Five daylight handling modes. all keeps one shared values() array, so no new array is made per
 * lookup.
 */
package app.model;

public enum DaylightMode {
    DaylightModeNone,
    DaylightModeOpenLoop,
    DaylightModeClosedLoop,
    DaylightModeBasic,
    DaylightModePassThrough;
    
    public static final DaylightMode[] all = values();

    DaylightMode() {
    }
}

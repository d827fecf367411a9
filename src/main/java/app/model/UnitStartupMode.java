/*
 * Startup mode constants, with their values() array cached once in modes.
 */
package app.model;

public enum UnitStartupMode {
    UnitStartupModeDefault,
    UnitStartupModeLast,
    UnitStartupModeCount;

    public static final UnitStartupMode[] modes;

    static {
        modes = values();
    }
}

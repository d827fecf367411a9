package app.model;

/**
 * Stored in JSON by ordinal; SmartSwitchBehavior maps it to and from ControlActionType.
 */
public enum SmartSwitchType {
    SmartSwitchDimAndSave,
    SmartSwitchCycleModes,
    SmartSwitchControlScenes,
    SmartSwitchCycleScenes,
    SmartSwitchToggleScenes,
    SmartSwitchModeOnly;

    /**
     * Out-of-range ordinals give null.
     */
    public static SmartSwitchType fromOrdinal(int ordinal) {
        SmartSwitchType[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : null;
    }
}

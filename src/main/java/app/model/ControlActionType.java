/*
 * Lists the actions one input of a unit can take. Only the ordinal is stored, so ControlBase reads
 * its JSON type as an index into VALUES.
 */
package app.model;

/**
 * Ordinals are fixed: SmartSwitchBehavior.buildRules switches on them and toBytes writes them.
 */
public enum ControlActionType {
    ControlActionTypeNone,
    ControlActionTypeCycleModes,
    ControlActionTypeControlUnit,
    ControlActionTypeCycleScenes,
    ControlActionTypeToggleScenes,
    ControlActionTypeModeOnly,
    ControlActionTypeControlGroup,
    ControlActionTypeControlScene,
    ControlActionTypeControlNetwork,
    ControlActionTypeDimAndSave,
    ControlActionTypeControlScenes,
    ControlActionTypeControlUnitElement,
    ControlActionTypeResumeAutomationNetwork;

    /**
     * One cached array serves the ordinal lookups. ControlBase.fromJson maps any index outside 0
     * to 12 to None.
     */
    public static final ControlActionType[] VALUES = values();
}

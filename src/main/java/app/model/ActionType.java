/*
 * Enumerates the action kinds as named constants; nothing else is defined, so each constant's
 * ordinal() is its position in the declaration order below, starting at zero.
 */
package app.model;

public enum ActionType {
    ActionSetOff,
    ActionSetMode,
    ActionCycleBetweenModes,
    ActionCycleBetweenModesAndOff,
    ActionDimAndSave,
    ActionToggleScenes,
    ActionScenesOn,
    ActionScenesOff,
    ActionCycleBetweenScenes,
    ActionSwitchRestOff,
    ActionToggleSceneLocally,
    ActionSceneOnLocally,
    ActionSceneOffLocally,
    ActionSceneOnLocallyWithDuration,
    ActionSceneOffLocallyWithDuration,
    ActionScenesOnWithDuration,
    ActionScenesOffWithDuration,
    ActionSwitchScene;
}

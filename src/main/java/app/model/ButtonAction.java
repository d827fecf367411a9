/*
 * Enumerates the actions a button can trigger. ALL_ACTIONS holds one shared values() array, since
 * values() builds a new array on each call.
 */
package app.model;

public enum ButtonAction {
    ButtonActionNone,
    ButtonActionControlScene,
    ButtonActionControlUnit,
    ButtonActionControlGroup,
    ButtonActionControlAllUnits,
    ButtonActionControlUnitElementFirmware,
    ButtonActionControlResumeAutomation,
    ButtonActionControlResumeAutomationGroup;

    public static final ButtonAction[] ALL_ACTIONS = values();

}

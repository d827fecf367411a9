/*
 * Pairs a button action with an integer value. getValue reports that value only for the firmware
 * action and returns 0 for every other action.
 */
package app.model;

public class ButtonActionState {

    public ButtonAction action;
    public int value;

    public ButtonActionState(ButtonAction action) {
        this.action = action;
    }

    public boolean isFirmwareAction() {
        return this.action == ButtonAction.ButtonActionControlUnitElementFirmware;
    }

    public int getValue() {
        return (this.action == ButtonAction.ButtonActionControlUnitElementFirmware) ? this.value : 0;
    }
}

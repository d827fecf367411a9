/*
 * Keeps the page's two number pickers from showing the same value: when one picker moves onto the
 * other's value, the other is pushed one step away.
 */
package app.ui.handlers;

import android.widget.NumberPicker;

public final class PickerValueListener implements NumberPicker.OnValueChangeListener {
    public final RefreshPage owner;

    @Override // NumberPicker.OnValueChangeListener
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        RefreshPage     owner        = this.owner;
        NumberPicker    otherPicker  = owner.firstPicker;
        
        // Any picker other than firstPicker is treated as secondPicker, so the other one is
        // firstPicker.
        if (picker == otherPicker) {
            otherPicker = owner.secondPicker;
        }

        if (newVal == otherPicker.getValue()) {
            // Steps down unless that would go below zero: with both at 3 the other becomes 2; with
            // both at 0 it becomes 1.
            int newValue = newVal > 0 ? newVal - 1 : newVal + 1;
            otherPicker.setValue(newValue);
        }

    }

    public PickerValueListener(RefreshPage owner) {
        this.owner = owner;
    }

}

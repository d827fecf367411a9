/*
 * Picker callback that clears the unit page's current device selection and then adds the picked
 * item to the same selector.
 */
package app.ui.handlers;

import app.model.ControlStrings;

public final class SelectionCallback2 implements ItemPickerPage.ItemSelectionCallback {
    public final UnitPage page;

    public SelectionCallback2(UnitPage page) {
        this.page = page;
    }

    @Override
    public final void onItemSelected(ControlStrings controlStrings) {
        page.deviceSelector.setSelected(null);
        page.deviceSelector.addItem(controlStrings);
    }
}

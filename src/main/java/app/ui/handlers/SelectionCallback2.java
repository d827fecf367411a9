package app.ui.handlers;

import app.model.ControlStrings;

public final class SelectionCallback2 implements SelectionPage.ItemSelectionCallback {
    public final LampPage page;

    public SelectionCallback2(LampPage page) {
        this.page = page;
    }

    @Override
    public final void onItemSelected(ControlStrings controlStrings) {
        // The old selection is cleared before the new item is added.
        page.deviceSelector.setSelected(null);
        page.deviceSelector.addItem(controlStrings);
    }
}

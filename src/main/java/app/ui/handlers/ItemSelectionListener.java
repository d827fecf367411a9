/*
 * Stores the picked item as the refresh page's selectedItem, then reloads that page with false so
 * the reload sees the new selection.
 */
package app.ui.handlers;

import app.model.ControlStrings;

public final class ItemSelectionListener implements ItemPickerPage.ItemSelectionCallback {
    public final RefreshPage page;

    @Override
    public final void onItemSelected(ControlStrings ctrl){
        RefreshPage pg = this.page;
        pg.selectedItem = ctrl;
        pg.reload(false);
    }

    public ItemSelectionListener(RefreshPage refreshPage){ page = refreshPage; }
}

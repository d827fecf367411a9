package app.ui.handlers;

import android.view.View;

import app.ble.gateway.core.StateCallback;
import app.model.Unit;

import veldenia.ambi.pages.UI;

import java.util.Objects;

/**
 * Opens the unit page for the tapped row once the state call succeeds.
 */
public final class UnitPageOpener implements StateCallback {
    public final UnitListPage page;
    public final View view;
    
    public UnitPageOpener(UnitListPage page, View view) {
        this.page = page;
        this.view = view;
    }

    @Override
    public final void onResult(boolean success) {
        UnitListPage page = this.page;
        View view = this.view;
        Objects.requireNonNull(page);

        if (success) {
            // The unit is looked up again by the tag's id so the page gets the network's current
            // instance; a vanished unit or failure opens nothing.
            Unit updated = page.network.findUnit(((Unit) view.getTag()).id);
            if (updated != null) {
                String title = UI.title;
                BasePage unitPage = BasePage.create(UnitPage.class.getName(), page.parentPage, null, null);
                // configure runs after the page is shown.
                UI.showPage(unitPage, "UnitPage", true, true);
                ((UnitPage) unitPage).configure(updated, UnitPageMode.UnitPageModeSwitch, null);
            }
        }
    }
}

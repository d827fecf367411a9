/*
 * After a state request on a unit row succeeds, opens a UnitPage for that unit in switch mode.
 */
package app.ui.handlers;

import android.view.View;

import app.ble.gateway.core.StateCallback;
import app.model.Unit;

import veldenia.ambi.pages.UI;

import java.util.Objects;

public final class UnitPageOpener implements StateCallback {
    public final UnitsPage page;
    public final View view;
    
    public UnitPageOpener(UnitsPage page, View view) {
        this.page = page;
        this.view = view;
    }

    @Override
    public final void onResult(boolean success) {
        UnitsPage page = this.page;
        View view = this.view;
        Objects.requireNonNull(page);

        if (success) {
            // The row's tag holds a Unit, which is looked up again by id so the page shows the
            // network's current object; a unit no longer there opens nothing.
            Unit updated = page.network.getUnit(((Unit) view.getTag()).id);
            if (updated != null) {
                BasePage unitPage = BasePage.createPage(UnitPage.class.getName(), page.parentPage, null, null);
                // showUnit runs after the page is shown.
                UI.showPage(unitPage, "UnitPage", true, true);
                ((UnitPage) unitPage).showUnit(updated, UnitPageMode.UnitPageModeSwitch, null);
            }
        }
    }
}

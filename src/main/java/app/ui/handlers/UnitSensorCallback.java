/*
 * After a successful operation, looks up the unit tagged on the view again in the network. If that
 * unit still exists and has a sensor, it opens a new unit page under the parent page in sensor
 * mode.
 */
package app.ui.handlers;

import android.view.View;

import app.ble.gateway.core.StateCallback;
import app.model.Unit;

import veldenia.ambi.pages.UI;

public final class UnitSensorCallback implements StateCallback {
    public final UnitSensorPage owner;
    public final View view;

    public UnitSensorCallback(UnitSensorPage owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            // The view's tag must hold a Unit, but only its id is used, so the network's current
            // object for that id is what gets shown.
            Unit unit = owner.network.getUnit(((Unit) view.getTag()).id);
            if (unit != null && unit.hasSensor()) {
                BasePage host = owner.parentPage;
                BasePage page = BasePage.createPage(UnitPage.class.getName(), host, null, null);
                UI.showPage(page, "UnitPage", true, true);
                ((UnitPage) page).showUnit(unit, UnitPageMode.UnitPageModeSensor, null);
            }
        }
    }

}

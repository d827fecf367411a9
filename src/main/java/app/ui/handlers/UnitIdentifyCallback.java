/*
 * Receives the identify result for UnitsPage. It clears the identifying flag and hides the shared
 * feedback overlay after setting its count to 1. When both a unit and an input type are returned
 * and the unit is in the page's list, it creates a UnitPage under the same parent, shows it and
 * opens that unit in switch mode with the input type.
 */
package app.ui.handlers;

import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

import app.ble.gateway.core.InputType;
import app.ble.gateway.core.Marker;
import app.model.Unit;
import app.util.CasaLog;

public class UnitIdentifyCallback implements Marker {

    public final UnitsPage page;

    public UnitIdentifyCallback(UnitsPage unitListPage) {
        page = unitListPage;
    }

    public void onUnitFound(Unit unit, InputType type) {
        page.identifying = false;
        SyncFeedbackOverlay pending = SyncFeedbackOverlay.instance;
        pending.feedbackCount = 1;
        pending.hideFeedback(0, null);
        if (unit == null || type == null)
            return;
        CasaLog.info(this + "identify " + unit + " type=" + type);
        if (page.units.contains(unit)) {
            BasePage parent = page.parentPage;
            BasePage lamp = BasePage.createPage(UnitPage.class.getName(), parent, null, null);
            UI.showPage(lamp, "UnitPage", true, true);
            ((UnitPage)lamp).showUnit(unit, UnitPageMode.UnitPageModeSwitch, type);
        }
    }
}

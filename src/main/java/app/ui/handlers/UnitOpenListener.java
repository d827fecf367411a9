/*
 * After a gateway state callback succeeds, opens the unit page in gateway mode for the device's
 * unit. Failure, a null device or a unit missing from the page's network does nothing.
 */
package app.ui.handlers;

import veldenia.ambi.pages.UI;

import app.core.Device;
import app.ble.gateway.core.StateCallback;
import app.model.Unit;

public final class UnitOpenListener implements StateCallback
{
    public final ControllerPage page;
    public final Device target;

    @Override
    public final void onResult(boolean res)
    {
    	ControllerPage host = page;
    	Device device = target;
    	
        if (res)
        {
            Unit unit = null;
			if (device != null)
				unit = device.getUnit();
			
            if (unit != null)
            {
                // The unit is looked up again by id in the host's network, so the page shows that
                // network's instance rather than the one the device holds.
                unit = host.network.getUnit(unit.id);
                if (unit != null)
                {
                    // The page is shown before showUnit is called on it.
                    BasePage page = BasePage.createPage(UnitPage.class.getName(), host.parentPage, null, null);
                    UI.showPage(page, "UnitPage", true, true);
                    ((UnitPage)page).showUnit(unit, UnitPageMode.UnitPageModeGateway, null);
                }
            }
        }
    }

    public UnitOpenListener(ControllerPage page, Device target){
    	
    	this.page = page;
    	this.target = target;
    }
}

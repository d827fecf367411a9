package app.ui.handlers;

import veldenia.ambi.pages.UI;

import app.core.Device;
import app.ble.gateway.core.StateCallback;
import app.model.Unit;

/**
 * On success, opens the unit page for the device's unit. Nothing happens on failure.
 */
public final class UnitOpenListener implements StateCallback
{
    public final NetworkPage page;
    public final DeviceHost target;

    @Override
    public final void onResult(boolean res)
    {
    	NetworkPage host = page;
    	DeviceHost def = target;
    	
        if (res)
        {
            Unit unit = null;
            Device device = def.device;
			if (device != null)
				unit = device.getUnit();
			
            if (unit != null)
            {
                // Looked up again by id in the page's network, so the page gets that network's
                // instance. Stops if the unit is absent.
                unit = host.network.findUnit(unit.id);
                if (unit != null)
                {
                    BasePage page = BasePage.createPage(UnitPage.class.getName(), host.parent, null, null);
                    UI.showPage(page, "UnitPage", true, true);
                    ((UnitPage)page).showUnit(unit, UnitPageMode.UnitPageModeGateway, null);
                }
            }
        }
    }

    public UnitOpenListener(NetworkPage page, DeviceHost target){
    	
    	this.page = page;
    	this.target = target;
    }
}

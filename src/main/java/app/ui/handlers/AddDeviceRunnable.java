/*
 * Adds the site as a unit to the dispatcher's page and refreshes its list, but only for ResultOk
 * and only while the dispatcher still holds a page.
 */
package app.ui.handlers;

import app.cloud.callback.ResultCode;
import app.model.Site;

public final class AddDeviceRunnable implements Runnable {

	public final TouchDispatcher dispatcher;

	public final ResultCode result;

	public final Site device;

	public AddDeviceRunnable(TouchDispatcher dispatcher, ResultCode result, Site device) {
		this.dispatcher = dispatcher;
		this.result = result;
		this.device = device;
	}

	@Override
	public final void run() {
		if (result == ResultCode.ResultOk && dispatcher.page != null) {
			dispatcher.page.addUnit(null, device, null);
			dispatcher.page.refreshList();
		}
	}
}

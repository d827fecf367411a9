/*
 * On a true result, creates a Hue gateway page as a child of the device page, using the container
 * and bounds captured at construction. It shows the page, then gives it the gateway and the
 * owner's device. A false result opens nothing.
 */
package app.ui.handlers;

import android.graphics.Rect;

import veldenia.ambi.pages.UI;

import app.ble.gateway.core.StateCallback;

public final class HueGatewayOpener implements StateCallback {
    public final DevicePage owner;
    public final GatewayOpenState container;
    public final Rect bounds;

    public HueGatewayOpener(DevicePage owner, GatewayOpenState gatewayOpenState, Rect rect) {
        this.owner = owner;
        this.container = gatewayOpenState;
        this.bounds = rect;
    }

    @Override
    public final void onResult(boolean z) {
        DevicePage owner = this.owner;
        GatewayOpenState state = container;
        Rect bounds = this.bounds;
        if (z) {
            BasePage newInstance = BasePage.createPage(HueGatewayPage.class.getName(), owner, state.container, bounds);
            UI.showPage(newInstance, "HueGatewayPage", true, true);
            ((HueGatewayPage) newInstance).setup(state.gateway, owner.device);
        }
    }
}

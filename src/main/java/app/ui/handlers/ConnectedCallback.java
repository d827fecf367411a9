/*
 * On a successful connection, initializes the scene grid once if it is not yet initialized, then
 * refreshes it. A failure leaves the grid untouched.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;

public final class ConnectedCallback implements StateCallback {

    public final SceneGridFragment screen;

    public ConnectedCallback(SceneGridFragment screen) {
        this.screen = screen;
    }

    @Override
    public final void onResult(boolean success) {
        SceneGridFragment page = this.screen;
        if (success) {
            if (!page.initialized) {
                page.initialize();
            }
            page.refresh();
        }
    }
}

package app.ui.wiring;

import app.ble.gateway.core.StateCallback;

import veldenia.ambi.ui.Casa;

/**
 * Updates the app when the reported state is true and the UI is active.
 */
public final class CasaConnectionListener implements StateCallback {

    public final Casa casa;

    public CasaConnectionListener(Casa casa) {
        this.casa = casa;
    }

    @Override
    public final void onResult(boolean state) {
        // A false state, or a true one while the UI is inactive, triggers nothing.
        if (state && casa.ui.isActive()) {
            casa.refresh();
        }
    }
}

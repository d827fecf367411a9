package app.ui.handlers;

import app.ble.gateway.core.UnpairListener;
import app.ble.gateway.core.UnpairState;
import veldenia.ambi.ui.Casa;

/**
 * Hands the unpair states to the page on the UI thread.
 */
public final class UnpairUiListener implements UnpairListener {
    public final UnpairPage page;

    public UnpairUiListener(UnpairPage page) {
        this.page = page;
    }

    @Override
    public final void onUnpairState(UnpairState state) {
        Casa.instance.runOnUiThread(() -> page.onUnpairState(state));
    }
}

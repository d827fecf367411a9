/*
 * Picks which removal prompt to show for the page's unit once the callback fires.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.Unit;
import app.util.Utils;

import veldenia.tridonic.R;

public final class UnpairConfirmCallback implements StateCallback {
    public final TouchDispatcher page;
    
    public UnpairConfirmCallback(TouchDispatcher page) {
        this.page = page;
    }

    @Override
    public final void onResult(boolean confirmed) {
        TouchDispatcher page = this.page;
        Unit unit = page.unit;
        // Unpairing needs the unit and its network to be online; a null or offline unit falls to
        // the remove-only dialog, which goes back through BackClickListener.
        if (unit != null && unit.online && unit.network.isOnline()) {
            // The network's pairing settings can forbid unpairing, in which case only a warning is
            // shown.
            if (!page.unit.network.getPairingSettings().allowUnpair) {
                SecurityPage.showUnpairDisabledWarning(page.activity);
            } else {
                Utils.showDialog(page.activity, "unpairAndRemoveAlert", R.string.msg_reallyUnpairRemoveLampFromNetwork, R.string.btn_yes, new UnpairRemoveClickListener(page), R.string.btn_no, null);
            }
        } else {
            Utils.showDialog(page.activity, "unitRemoveAlert", R.string.msg_reallyRemoveLampFromNetwork, R.string.btn_yes, new BackClickListener(page), R.string.btn_no, null);
        }
    }
}

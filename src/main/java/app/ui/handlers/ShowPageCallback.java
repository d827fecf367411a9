/*
 * Continues showing a network page once a prerequisite step reports back: on success it opens the
 * network page, and on failure it only clears the UI's busy flag.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.Network;
import veldenia.ambi.pages.UI;

public final class ShowPageCallback implements StateCallback {
    public final UI         owner;
    public final Network    network;

    @Override // StateCallback
    public final void onResult(boolean success) {
        UI          owner   = this.owner;
        Network     network = this.network;
        
        if (success) {
            owner.showNetworkPage(network, true);
        } else {
            // No page is shown on failure; resetting busy is the only effect.
            owner.busy = false;
        }

    }

    public ShowPageCallback(UI owner, Network network) {
        this.owner   = owner;
        this.network = network;
    }

}

/*
 * Acts only on a true result, then works on the UI thread: the unit leaves its network, the page
 * re-reads that network's switches, and refreshPage redraws the rows and action bar if the page
 * still has a view. A false result is ignored.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.Network;
import app.model.Unit;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

/**
 * Removes a switch from its network once its device answered, then shows the list again.
 */
public final class UnitUnpairCallback implements StateCallback {
    public final UnitsPage page;
    public final Unit unit;
    public final Network network;

    public UnitUnpairCallback(UnitsPage page, Unit unit, Network network) {
        this.page = page;
        this.unit = unit;
        this.network = network;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            Casa.instance.runOnUiThread(() -> {
                unit.removeFromNetwork();
                page.showNetwork(network);
                Utils.refreshPage(page);
            });
        }
    }
}

/*
 * Handles the pairing result for a device. On success it builds a unit with the given id and name,
 * the device's address, the fixture found by product id and that fixture's model, then attaches it
 * to the network and marks the network changed. The grid update and page cleanup then run on the
 * UI thread, and the outer callback receives the same result.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.core.Device;
import app.model.Network;
import app.model.Unit;
import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * The end of a pairing started by the pairing page: a paired device becomes a unit of the network
 * (with its address and fixture) and a cell of the grid the page was opened from.
 */
public final class ConnectTask implements StateCallback {
    public final PairingPage page;
    public final Device device;
    public final Network network;
    public final int unitId;
    public final String name;
    public final StateCallback callback;
    public final boolean navigateBack;
    public final boolean quiet;
    public Utils.DialogHandle progress;

    public ConnectTask(PairingPage page, Device device, Network network, int unitId, String name, StateCallback callback, boolean navigateBack, boolean quiet) {
        this.page = page;
        this.device = device;
        this.network = network;
        this.unitId = unitId;
        this.name = name;
        this.callback = callback;
        this.navigateBack = navigateBack;
        this.quiet = quiet;
    }

    @Override
    public void onResult(boolean paired) {
        Unit unit = null;
        if (paired) {
            unit = new Unit(network, unitId);
            unit.name = name;
            unit.address = device.getAddressOrUnitAddress();
            unit.fixture = Casa.instance.domain.getFixture(device.getProductId());
            unit.state = unit.fixture.buildModel();
            network.attachUnit(unit);
            network.markChanged();
        } else if (!quiet) {
            page.showError(R.string.found_pairFailed);
        }
        // Copied into an effectively final local so the lambda below can use it.
        Unit added = unit;
        Casa.instance.runOnUiThread(() -> {
            if (added != null && page.parentPage instanceof UnitEditPage) {
                ((UnitEditPage) page.parentPage).addUnit(added, null, null);
            }
            // Cleanup is told to navigate back only when that was requested and the pairing
            // succeeded.
            new ConnectorCleanupRunnable(page, this, navigateBack && paired).run();
        });
        // Runs on the caller's thread, so it may run before the UI work above unless the caller is
        // already on the UI thread.
        callback.onResult(paired);
    }

    public void finish() {
        Utils.dismissDialog(progress);
    }
}

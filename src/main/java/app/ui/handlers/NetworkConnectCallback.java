/*
 * After a successful connect, looks the unit up again in the page's network by id and unpairs it
 * when the user has manager access to the unit's network. A connected device goes through a
 * Bluetooth connect with an unpair callback; otherwise the unit is removed locally and the page
 * redrawn. Without manager access a warning is shown instead.
 */
package app.ui.handlers;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;

import app.core.Device;
import app.ble.gateway.core.StateCallback;
import app.model.AccessRole;
import app.model.Network;
import app.model.Unit;
import app.util.Utils;

public final class NetworkConnectCallback implements StateCallback {
    public final UnitsPage page;
    public final Unit network;

    public NetworkConnectCallback(UnitsPage page, Unit network) {
        this.page = page;
        this.network = network;
    }

    @Override
    public final void onResult(boolean success) {
        UnitsPage page = this.page;
        Unit network = this.network;
        if(success) {
            // The unit is fetched fresh by id, so a unit already gone from the page's network ends
            // the flow silently.
            Unit selectedUnit = page.network.getUnit(network.id);
            if(selectedUnit != null) {
                Network tempNetwork = selectedUnit.network;
                if(tempNetwork != null) {
                    if(tempNetwork.hasAccess(AccessRole.RoleManager)) {
                        Device target = selectedUnit.getDevice();
                        // A null device also ends the flow with no change and no message.
                        if(target != null) {
                            if(target.isConnected()) {
                                BluetoothConnector.connect(target, new UnitUnpairCallback(page, selectedUnit, tempNetwork));
                            } else {
                                selectedUnit.removeFromNetwork();
                                page.showNetwork(tempNetwork);
                                Utils.refreshPage(page);
                            }
                        }
                    } else {
                        SecurityPage.showUnpairDisabledWarning(Casa.instance);
                    }
                }
            }
        }

    }
}

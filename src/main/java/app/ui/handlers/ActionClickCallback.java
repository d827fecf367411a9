/*
 * Handles the yes/no outcome of an earlier step for a unit on a sensor page. On true, the clicked
 * view's id decides the action: it either removes the unit from its network or starts a Bluetooth
 * unpair. On false it does nothing. Both actions require the unit's network to allow changes.
 */
package app.ui.handlers;

import android.view.View;

import app.core.Device;
import app.ble.gateway.core.StateCallback;
import app.model.Unit;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class ActionClickCallback implements StateCallback {
    public final UnitSensorPage owner;
    public final Unit group;
    public final View view;

    public ActionClickCallback(UnitSensorPage owner, Unit group, View view) {
        this.owner = owner;
        this.group = group;
        this.view = view;
    }

    @Override
    public final void onResult(boolean b) {
        UnitSensorPage owner = this.owner;
        Unit group = this.group;
        View view = this.view;
        if (b) {
            // If the network cannot be modified, a warning is shown and neither action runs.
            if (!group.network.canModify()) {
                SecurityPage.showUnpairDisabledWarning(Casa.instance);
                return;
            }
            // The view id is compared against string resource ids, so the clicked view must carry
            // one of those values as its id.
            int id = view.getId();
            if (id != R.string.btn_delete) {
                if (id == R.string.btn_unpair) {
                    Device device = group.getDevice();
                    boolean z = device != null && device.isConnected();
                    // Unpairing needs a connected device and a connector on the page; otherwise
                    // the click is ignored.
                    if (z && owner.bluetoothConnector != null) {
                        BluetoothConnector.unpair(group.getDevice(), new SaveOnConfirmCallback(group));
                    }
                }
            } else {
                group.removeFromNetwork();
            }
        }
    }
}

/*
 * Handles the result of a manager-access request on the controller page. On success it switches
 * the page to the given network, clears the old selection and rebuilds the list of devices
 * compatible with that network, then posts a refresh to the UI thread. Failure changes nothing.
 */
package app.ui.handlers;

import app.core.Device;
import app.ble.gateway.core.Compatibility;
import app.ble.gateway.core.StateCallback;
import app.model.Network;
import veldenia.ambi.ui.Casa;

public final class ManagerAccessCallback implements StateCallback {
    public final ControllerPage        owner;
    public final Network               network;

    @Override // StateCallback
    public final void onResult(boolean success) {
        ControllerPage  owner   = this.owner;
        Network         network = this.network;
        
        if (success) {
            owner.clearSelection();
            owner.compatibleDevices.clear();
            owner.selectedDevices.clear();
            // The network must be stored before the loop, because the compatibility check reads
            // owner.network.
            owner.network = network;
            owner.selectedIndex = 0;

            // Only devices whose compatibility with the new network is exactly CompatibilityOK are
            // kept; the full devices list itself is not changed.
            for (Device device : owner.devices) {
                if (device.getCompatibility(owner.network) == Compatibility.CompatibilityOK) {
                    owner.compatibleDevices.add(device);
                }
            }

            Runnable runnable = new RefreshControllerRunnable(owner);
            Casa.instance.runOnUiThread(runnable);

        }

    }

    public ManagerAccessCallback(ControllerPage owner, Network network) {
        this.owner   = owner;
        this.network = network;
    }

}

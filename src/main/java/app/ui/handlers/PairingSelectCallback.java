package app.ui.handlers;

import app.core.Device;
import app.model.AccessRole;
import app.model.Network;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

/**
 * A network was picked for a found device: the picker closes and the device is paired into it.
 */
public final class PairingSelectCallback {
    public final PairingPage manager;
    public final Device device;
    public final FoundDeviceView container;

    public PairingSelectCallback(PairingPage manager, Device device, FoundDeviceView container) {
        this.manager = manager;
        this.device = device;
        this.container = container;
    }

    public final void onSelected(NetworkPickerPage picker, Network network) {
        Utils.navigate(Casa.instance, picker.parentPage, picker);
        network.requestAccess(false, AccessRole.RoleManager, 1, new NetworkPairCallback(manager, device, container, network), false);
    }
}

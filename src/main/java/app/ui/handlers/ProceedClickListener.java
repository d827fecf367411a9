package app.ui.handlers;

import android.content.DialogInterface;

import app.core.Device;
import app.model.Network;

public final class ProceedClickListener implements DialogInterface.OnClickListener {
    public final NetworkNamePage    owner;
    public final Device             device;
    public final Network            network;
    public final ConfirmCallback    callback;

    @Override // DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        NetworkNamePage owner    = this.owner;
        Device          device   = this.device;
        Network         network  = this.network;
        ConfirmCallback callback = this.callback;

        // which is not checked, so any button with this listener starts the connection. Only the
        // network's identifier is passed, so network must not be null.
        owner.connectDevice(device, null, network.identifier, callback, true, false, false);

    }

    public ProceedClickListener(NetworkNamePage owner, Device device, Network network, ConfirmCallback callback) {
        this.owner    = owner;
        this.device   = device;
        this.network  = network;
        this.callback = callback;
    }

}

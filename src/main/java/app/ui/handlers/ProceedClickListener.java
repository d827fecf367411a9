package app.ui.handlers;

import android.content.DialogInterface;

import app.ble.gateway.core.StateCallback;
import app.core.Device;
import app.model.Network;

public final class ProceedClickListener implements DialogInterface.OnClickListener {
    public final PairingPage        owner;
    public final Device             device;
    public final Network            network;
    public final StateCallback      callback;

    @Override // DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        PairingPage     owner    = this.owner;
        Device          device   = this.device;
        Network         network  = this.network;
        StateCallback   callback = this.callback;

        // which is not checked, so any button with this listener starts the connection. Only the
        // network's identifier is passed, so network must not be null.
        owner.connectDevice(device, null, network.identifier, callback, true, false, false);

    }

    public ProceedClickListener(PairingPage owner, Device device, Network network, StateCallback callback) {
        this.owner    = owner;
        this.device   = device;
        this.network  = network;
        this.callback = callback;
    }

}

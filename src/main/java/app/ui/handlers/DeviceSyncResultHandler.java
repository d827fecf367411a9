/*
 * Handles the result of a device sync. It always posts an UnpairStopRunnable with the outcome
 * through Casa.instance.runOnUiThread. On success it also attaches the unit to the network and
 * reports the owner's controlled item to the domain.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.Network;
import app.model.Unit;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public final class DeviceSyncResultHandler implements StateCallback {
    public final DevicePage.Sync owner;
    public final Network network;
    public final Unit unit;

    @Override
    public final void onResult(boolean success){
        DevicePage.Sync owner = this.owner;
        Network network = this.network;
        Unit unit = this.unit;
        // owner.this$0 is checked before each use of Casa.instance, so a null owner.this$0 throws
        // NullPointerException before anything is posted.
        Objects.requireNonNull(owner.this$0);
        Casa.instance.runOnUiThread(new UnpairStopRunnable(owner, success));
        if (success) {
            // Attaching is skipped when either the network or the unit is null, but the sync
            // notice below still goes out.
            if (network != null && unit != null){ network.attachUnit(unit); }
            Objects.requireNonNull(owner.this$0);
            Casa.instance.domain.notifySynced(owner.controlled);
        }
    }

    public DeviceSyncResultHandler(DevicePage.Sync sync, Network network, Unit unit){
        owner = sync;
        this.network = network;
        this.unit = unit;
    }
}

/*
 * Handles the result of a network configuration write: it always marks the configuration ready to
 * sync first and always ends by calling onWritten on the gateway, and in between, on success, it
 * promotes the network's pending key to active.
 */
package app.ble.gateway.core;

import app.model.KeyStore;
import app.util.CasaLog;

/** Starts phase three of the network commit process. */
public final class CommitCallback implements StateCallback {
    public final NetworkConfiguration owner;
    public final NetworkConfiguration.Entry state;
    public final BluetoothGateway callback;

    public CommitCallback(NetworkConfiguration owner, NetworkConfiguration.Entry state, BluetoothGateway callback) {
        this.owner = owner;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean success) {
        NetworkConfiguration owner = this.owner;
        NetworkConfiguration.Entry state = this.state;
        BluetoothGateway callback = this.callback;
        owner.setReadyToSync(true);
        if (success) {
            KeyStore keyData = owner.network.pendingKey;
            //Require that the keyData match the state that was just confirmed and that there is an uncommitted key.
            if ((keyData != null) && (state.id == ConfigType.ConfigTypeGeneral.value + 3) && (keyData.revision == state.rev) && (keyData.network.pendingKey == keyData)) {
                CasaLog.info(keyData + " commitPhaseThree: " + keyData.network);
                keyData.network.activeKey = keyData;
                keyData.network.modified = true;
                // Once pendingKey is cleared, a second callback for the same entry fails the
                // pendingKey check and does nothing.
                keyData.network.pendingKey = null;
                //Retrigger network invalidation logic.
                keyData.network.invalidate(false);
                StateCallback done = keyData.callback;
                if (done != null) {
                    done.onResult(true);
                }
            }
        }
        callback.onWritten();
    }
}

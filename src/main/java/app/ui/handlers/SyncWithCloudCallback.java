/*
 * Handles the answer to a sync-with-cloud confirmation for a network updater. A false answer calls
 * onFailure. A true answer first checks whether any enabled unit is mains powered, if a key store
 * request is pending. It then notifies the updater's callback, commits or attaches the key store,
 * shows a sync dialog and schedules a data reload.
 */
package app.ui.handlers;

import java.util.Iterator;

import app.ble.gateway.core.StateCallback;
import app.cloud.callback.BooleanCallback;
import app.model.FixtureType;
import app.model.KeyStore;
import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.tridonic.R;

public final class SyncWithCloudCallback implements BooleanCallback {
    public final NetworkUpdater page;

    public SyncWithCloudCallback(NetworkUpdater page) {
        this.page = page;
    }

    @Override
    public final void onConfirm(boolean z) {
        NetworkUpdater networkUpdater = this.page;
        if (z) {
            // Set when an available unit is not battery powered.
            boolean hasPoweredUnit = false;
            // The powered-unit check and the Bluetooth requirement apply only while a key store
            // request exists.
            if (networkUpdater.request != null) {
                Iterator it = networkUpdater.network.getUnits().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Unit unit = (Unit) it.next();
                    if (unit.isEnabled()) {
                        FixtureType fixtureType = unit.fixture.fixtureType;
                        // Battery switches and battery sensors do not count. The loop stops at the
                        // first enabled unit of any other fixture type.
                        if (!(fixtureType == FixtureType.FixtureTypeBatterySwitch || fixtureType == FixtureType.FixtureTypeBatterySensor)) {
                            hasPoweredUnit = true;
                        }
                        if (hasPoweredUnit) {
                            hasPoweredUnit = true;
                            break;
                        }
                    }
                }
                if (hasPoweredUnit) {
                    networkUpdater.running = true;
                    if (networkUpdater.network.gateway.bluetooth == null) {
                        // With no Bluetooth link on the gateway, this dialog is shown and the
                        // method returns before the callback, commit or reload run. running stays
                        // set.
                        networkUpdater.showDialog(R.string.msg_updateNeedsBluetooth, R.string.btn_ok, -1, false, new DismissDialogListener(networkUpdater));
                        return;
                    }
                }
            }
            CasaLog.info(networkUpdater + " syncWithCloud");
            StateCallback stateCallback = networkUpdater.callback;
            if (stateCallback != null) {
                stateCallback.onResult(true);
            }
            KeyStore keyStore = networkUpdater.request;
            if (keyStore != null) {
                // When running is set, only a changed key store is committed and an unchanged one
                // is left alone; otherwise the key store is attached.
                if (networkUpdater.running) {
                    KeyStoreSyncedCallback keyStoreSyncedCallback = new KeyStoreSyncedCallback(networkUpdater);
                    if (keyStore.changed) {
                        CasaLog.info(keyStore + " commitPhaseOne: " + keyStore.network);
                        // The synced callback is attached and the store is linked to its network
                        // before the revision bump, so both are in place when commitToCloud runs.
                        keyStore.callback = keyStoreSyncedCallback;
                        Network network = keyStore.network;
                        network.keyStore = keyStore;
                        keyStore.revision++;
                        // Reaching 2000 resets the network revision. For example, 1999 becomes
                        // 2000, and onRevisionOverflow runs before the commit.
                        if (keyStore.revision >= 2000) {
                            network.onRevisionOverflow();
                        }
                        keyStore.network.commitToCloud();
                    }
                } else {
                    keyStore.attach();
                }
            }
            networkUpdater.showDialog(R.string.msg_synchronizingNetworkWithCloud, -1, -1, true, null);
            // The reload runs 1000 ms after the progress dialog is shown, posted on the updater's
            // activity context.
            Utils.postDelayed(networkUpdater.getActivityContext(), new LoadDataRunnable(networkUpdater), 1000);
            return;
        }
        networkUpdater.onFailure();
    }
}

/*
 * Finishes a connect task, releases the pairing page's Bluetooth connector by clearing its busy
 * flag, and can then navigate from the pairing page to its parent page.
 */
package app.ui.handlers;

import app.util.Utils;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;

public final class ConnectorCleanupRunnable implements Runnable {
    public final PairingPage page;
    public final ConnectTask task;
    public final boolean navigateBack;

    public ConnectorCleanupRunnable(PairingPage page, ConnectTask task, boolean navigateBack) {
        this.page = page;
        this.task = task;
        this.navigateBack = navigateBack;
    }

    @Override
    public final void run() {
        task.finish();
        BluetoothConnector connector = page.connector;
        // The page may have no connector; then only the task is finished.
        if (connector != null) {
            connector.busy = false;
        }
        // Navigation happens only after the task is finished and the connector is released.
        if (navigateBack) {
            Utils.navigate(Casa.instance, page.parentPage, page);
        }
    }
}

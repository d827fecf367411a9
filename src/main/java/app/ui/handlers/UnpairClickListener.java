/*
 * Dialog listener that unpairs the unit page's selected device through BluetoothConnector. The
 * device is removed from the selector only after the unpair reports success.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.Toast;

import app.ble.gateway.core.StateCallback;
import app.util.CasaLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public class UnpairClickListener implements DialogInterface.OnClickListener {
    public final UnitPage page;

    public UnpairClickListener(UnitPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        var device = page.deviceSelector.getSelectedDevice();
        // Without a selected device or a gateway, no unpair is tried, and a short toast reports
        // that unpairing failed because the device is not nearby.
        if (device == null || page.gateway == null) {
            Toast.makeText(Casa.instance, R.string.msg_unpairFailedNotNearby, Toast.LENGTH_SHORT).show();
        } else {
            BluetoothConnector.unpair(device, new StateCallback() {
                @Override
                public void onResult(boolean successful) {
                    if (successful) {
                        page.deviceSelector.removeDevice();
                    } else {
                        // A failed unpair is only logged, and the device stays in the selector.
                        CasaLog.info(this + " unpair failed");
                    }
                }
            });
        }
    }
}

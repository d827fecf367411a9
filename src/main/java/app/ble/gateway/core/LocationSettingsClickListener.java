/*
 * Dialog button handler that opens the system location settings screen from the connector's
 * activity; the result returns to that activity's onActivityResult with request code 2, which
 * tells it apart from other requests.
 */
package app.ble.gateway.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final BluetoothConnector connector;

    public LocationSettingsClickListener(BluetoothConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BluetoothConnector connector = this.connector;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        connector.activity.startActivityForResult(intent, 2);
    }
}

/*
 * Takes the unit held by the TouchDispatcher, starts unpairing its device with a
 * SaveOnConfirmCallback, and removes the unit from its network at once, without waiting for the
 * unpair result. When no unit is held, the button does nothing.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.model.Unit;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

/**
 * Unpairs the cell's unit and then removes it from its network.
 */
public final class UnpairRemoveClickListener implements DialogInterface.OnClickListener {
    public final TouchDispatcher owner;

    public UnpairRemoveClickListener(TouchDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Unit unit = owner.unit;
        if (unit != null) {
            BluetoothConnector.unpair(unit.getDevice(), new SaveOnConfirmCallback(unit));
            unit.removeFromNetwork();
        }
    }
}

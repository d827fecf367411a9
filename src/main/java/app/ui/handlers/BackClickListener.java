/*
 * Dialog button handler that, when a unit is set on the host dispatcher, removes that unit from
 * its network; with no unit the click does nothing.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.model.Unit;

public final class BackClickListener implements DialogInterface.OnClickListener {
    public final TouchDispatcher host;

    public BackClickListener(TouchDispatcher touchDispatcher) {
        this.host = touchDispatcher;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Unit unit = this.host.unit;
        if (unit != null) {
            unit.removeFromNetwork();
        }
    }
}

package app.ui.handlers;

import android.content.DialogInterface;

public final class ResetDialogListener2 implements DialogInterface.OnClickListener {
    public final DeviceSettingsPage owner;

    public ResetDialogListener2(DeviceSettingsPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.confirmReset(0);
    }

}

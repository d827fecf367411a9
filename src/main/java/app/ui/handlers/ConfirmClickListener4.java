/*
 * Dialog button handler that confirms the stored circadian profile on its page, passing true as
 * the second argument of confirmProfile; the dialog and button index are ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.model.CircadianProfile;

public final class ConfirmClickListener4 implements DialogInterface.OnClickListener {
    public final CircadianPage page;
    public final CircadianProfile device;

    public ConfirmClickListener4(CircadianPage page, CircadianProfile device) {
        this.page = page;
        this.device = device;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CircadianPage page = this.page;
        CircadianProfile device = this.device;
        page.confirmProfile(device, true);
    }
}

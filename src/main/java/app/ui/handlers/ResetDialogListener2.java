/*
 * Answers every dialog button the same way, by confirming the reset on the page with argument 0,
 * because the button pressed is ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class ResetDialogListener2 implements DialogInterface.OnClickListener {
    public final ExtendedUpgradePage owner;

    public ResetDialogListener2(ExtendedUpgradePage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.confirmReset(0);
    }

}

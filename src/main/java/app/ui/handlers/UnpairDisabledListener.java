package app.ui.handlers;

import android.content.DialogInterface;

import app.util.Utils;

/**
 * The warning that no unpair option is left was accepted: the settings are saved.
 */
public final class UnpairDisabledListener implements DialogInterface.OnClickListener {
    public final SecurityPage page;

    public UnpairDisabledListener(SecurityPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Utils.dialogShowing = false;
        page.saveSettings();
    }
}

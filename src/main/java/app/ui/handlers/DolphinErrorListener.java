/*
 * Pressing the button of the NFC error dialog clears the shared Utils.dialogShowing flag, then
 * navigates from the Dolphin page back to its parent page, closing it.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.util.Utils;
import veldenia.ambi.ui.Casa;

/**
 * The NFC error was read: the page closes.
 */
public final class DolphinErrorListener implements DialogInterface.OnClickListener {
    public final DolphinFragment page;

    public DolphinErrorListener(DolphinFragment page) {
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Utils.dialogShowing = false;
        Utils.navigate(Casa.instance, page.parentPage, page);
    }
}

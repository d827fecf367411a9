/*
 * Shows the restore result in a dialog with the message and an OK button, registered under the
 * "restoreResult" tag.
 */
package app.ui.handlers;

import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public final class ShowRestoreResultRunnable implements Runnable {
    public final NetworkHistoryPage page;
    public final String message;

    public ShowRestoreResultRunnable(NetworkHistoryPage page, String message) {
        this.page = page;
        this.message = message;
    }

    @Override
    public final void run() {
        Utils.showDialog(Casa.instance, "restoreResult", Utils.createDialog(Casa.instance, -1, null, -1, message, R.string.btn_ok, null, -1, null), true);
    }
}

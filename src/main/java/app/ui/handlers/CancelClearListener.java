/*
 * Dialog button listener that logs the cancel and clears the given list in place, so every holder
 * of that same list reference sees it empty.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.util.CasaLog;

import java.util.List;

public final class CancelClearListener implements DialogInterface.OnClickListener {
    public final List items;

    public CancelClearListener(List items) {
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        CasaLog.info("addupgraded cancel");
        items.clear();
    }
}

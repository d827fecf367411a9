/*
 * Dialog button listener that forwards any click, whatever button index it reports, to the page's
 * onConfirmed with the view captured at construction.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;

public final class ConfirmClickListener3 implements DialogInterface.OnClickListener {
    public final NetworkListPage page;
    public final View view;

    public ConfirmClickListener3(NetworkListPage page, View view) {
        this.page = page;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        page.onConfirmed(view);
    }
}

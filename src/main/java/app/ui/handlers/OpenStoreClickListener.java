/*
 * Dialog button listener that opens an app store details page through an ACTION_VIEW intent
 * started from the UI page's activity. It ignores which button was pressed.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import veldenia.ambi.pages.UI;

import java.util.Objects;

public final class OpenStoreClickListener implements DialogInterface.OnClickListener {
    public final UI page;

    public OpenStoreClickListener(UI ui) {
        this.page = ui;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UI ui = this.page;
        Objects.requireNonNull(ui);
        // Any exception from building or starting the intent, such as no activity able to handle
        // it, is caught and shown as a long toast instead of crashing.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=veldenia.ambi"));
            ui.activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ui.activity, "Unable to Connect Try Again...", 1).show();
        }
    }
}

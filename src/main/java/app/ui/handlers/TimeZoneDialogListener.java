/*
 * Applies the chosen time zone when the dialog is confirmed. The flag and the zone are stored
 * before refreshViews and applyTimeZone, so both see the new zone.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import java.util.TimeZone;

public final class TimeZoneDialogListener implements DialogInterface.OnClickListener {

    public final SchedulePage screen;
    public final TimeZone zone;

    public TimeZoneDialogListener(SchedulePage screen, TimeZone zone) {
        this.screen = screen;
        this.zone = zone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SchedulePage page = this.screen;
        TimeZone tz = this.zone;
        page.timeZoneChanged = true;
        page.timeZone = tz;
        page.refreshViews();
        page.applyTimeZone();
    }
}

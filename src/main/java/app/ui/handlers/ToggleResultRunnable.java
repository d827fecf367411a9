package app.ui.handlers;

import android.view.View;

import app.util.Utils;

/**
 * Applies a toggle of the settings page once the network allowed it; a refusal shows the
 * switch as it was.
 */
public final class ToggleResultRunnable implements Runnable {
    public final SettingsPage page;
    public final boolean success;
    public final View view;

    public ToggleResultRunnable(SettingsPage page, boolean success, View view) {
        this.page = page;
        this.success = success;
        this.view = view;
    }

    @Override
    public final void run() {
        if (success) {
            page.toggle.on = !page.toggle.on;
            page.refreshData.timersEnabled = page.toggle.on;
            page.refreshData.markChanged();
        }
        Utils.refreshPage(page);
    }
}

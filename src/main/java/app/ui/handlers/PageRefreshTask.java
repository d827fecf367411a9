/*
 * Timer task that posts a settings page to run on the UI thread when it has refreshData and no
 * refresh underway, setting refreshing first so later ticks skip meanwhile.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

import java.util.Objects;
import java.util.TimerTask;

public class PageRefreshTask extends TimerTask {
    public final SettingsPage page;

    public PageRefreshTask(SettingsPage settingsPage) {
        this.page = settingsPage;
    }

    @Override
    public void run() {
        SettingsPage settingsPage = this.page;
        if (settingsPage.refreshData != null && !settingsPage.refreshing) {
            settingsPage.refreshing = true;
            Objects.requireNonNull(settingsPage);
            Casa.instance.runOnUiThread(this.page);
        }
    }
}

/*
 * Syncs a compound button with a settings page: only when the new checked state differs from the
 * page toggle's state does it call the page's onClick with the stored view.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CompoundButton;

public final class DolphinCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsPage page;
    public final View view;

    public DolphinCheckListener(SettingsPage settingsPage, View view) {
        this.page = settingsPage;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SettingsPage settingsPage = this.page;
        View view = this.view;
        if (settingsPage.toggle.on != z) {
            settingsPage.onClick(view);
        }
    }
}

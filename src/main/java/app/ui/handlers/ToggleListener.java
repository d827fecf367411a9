/*
 * Runs the mode page's click handling on its switch view whenever the toggle's checked state
 * differs from the target's primaryEnabled flag. A matching state triggers nothing.
 */
package app.ui.handlers;

import android.widget.CompoundButton;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ModePage switchPage;

    public ToggleListener(ModePage switchPage) {
        this.switchPage = switchPage;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        ModePage switchPage = this.switchPage;
        if (switchPage.target.primaryEnabled != z) {
            switchPage.onClick(switchPage.switchView);
        }
    }
}

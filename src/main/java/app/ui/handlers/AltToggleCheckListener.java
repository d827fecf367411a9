/*
 * Passes a check change of the options page's altToggle to the page's onClick, but only when the
 * new state differs from the page's recorded altChecked.
 */
package app.ui.handlers;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

public final class AltToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OptionsPage page;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked){
        OptionsPage optionsPage = this.page;
        boolean checked;
        ToggleButton toggle;
        if (button == optionsPage.altToggle) {
            toggle = optionsPage.altToggle;
            boolean current = optionsPage.altChecked;
            // For example, isChecked true while altChecked is already true gives false, so an echo
            // of the page's own state does not call onClick again.
            checked = isChecked != current;
        } else {
            return;
        }
        if (checked){ optionsPage.onClick(toggle); }
    }

    public AltToggleCheckListener(OptionsPage optionsPage){ page = optionsPage; }
}

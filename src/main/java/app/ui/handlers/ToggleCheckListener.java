/*
 * Calls the options page's onClick with its toggleButton when that button's new checked state
 * differs from the page's checkedState. Changes from other buttons, or changes that match
 * checkedState, are ignored.
 */
package app.ui.handlers;

import android.widget.CompoundButton;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OptionsPage page;

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag){
        OptionsPage optionspage = page;
        boolean flag2;
        if (compoundbutton == optionspage.toggleButton) {
            flag2 = optionspage.checkedState;
            if (flag != flag2){ optionspage.onClick(optionspage.toggleButton); }
        }
    }

    public ToggleCheckListener(OptionsPage optionspage){ page = optionspage; }
}

/*
 * Forwards a switch change as a click on the mode row only when it differs from whether the
 * target's control mode has ordinal 2, so matching states cause no click.
 */
package app.ui.handlers;

import android.widget.CompoundButton;

public final class ModeToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final ModePage owner;

    public ModeToggleListener(ModePage owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ((owner.target.controlMode.ordinal() == 2) != isChecked) {
            owner.onClick(owner.modeRow);
        }
    }

}

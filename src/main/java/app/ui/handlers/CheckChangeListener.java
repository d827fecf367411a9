/*
 * Forwards a checked-state change to ModePage.onClick with the stored anchor view. It does so only
 * when the new state differs from the one captured at construction, so switching back to that
 * initial state fires nothing.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final ModePage owner;
    public final boolean initial;
    public final View anchor;

    public CheckChangeListener(ModePage owner, boolean initial, View anchor) {
        this.owner = owner;
        this.initial = initial;
        this.anchor = anchor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ModePage mp = this.owner;
        boolean ini = this.initial;
        View v = this.anchor;
        if (ini != isChecked) {
            mp.onClick(v);
        }
    }
}

/*
 * Keeps a switch widget and a switch page in step. When the new checked state differs from the
 * page's state, the page's own click handling runs with the captured view.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CompoundButton;

import app.ui.model.SwitchState;

public final class SwitchStateListener implements CompoundButton.OnCheckedChangeListener {
    public final SwitchPage page;
    public final View view;

    public SwitchStateListener(SwitchPage switchPage, View view) {
        this.page = switchPage;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SwitchPage switchPage = this.page;
        View view = this.view;
        SwitchState state = switchPage.state;
        // A missing state counts as off. Example: state null and z true gives false != true, so
        // onClick runs; a matching state does nothing.
        if ((state != null && state.on) != z) {
            switchPage.onClick(view);
        }
    }
}

/*
 * Keeps a switch and the page's filter in step. It forwards a click on the stored view to the page
 * only when the switch state differs from the filter's active state, so events that change nothing
 * are ignored.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CompoundButton;

public final class FilterToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final FilterPage owner;
    public final View view;

    public FilterToggleListener(FilterPage owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (owner.filter.isActive() != isChecked) {
            owner.onClick(view);
        }
    }

}

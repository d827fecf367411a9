/*
 * Turns a toggle's check change into a click on the item page, but only when the new state differs
 * from the page's stored Boolean for this parameter.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CompoundButton;

import app.model.ActionParameter;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ItemPage page;
    public final ActionParameter parameter;
    public final View view;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked){
        ItemPage itemPage = this.page;
        ActionParameter param = this.parameter;
        View toggleView = this.view;
        // The stored setting must be a non-null Boolean. For example, stored true and checked
        // false calls onClick with the toggle view, while stored true and checked true does
        // nothing.
        if (((Boolean)itemPage.settings.get(param)).booleanValue() != checked){ itemPage.onClick(toggleView); }
    }

    public SettingToggleListener(ItemPage itemPage, ActionParameter param, View toggleView){
        page = itemPage;
        parameter = param;
        view = toggleView;
    }
}

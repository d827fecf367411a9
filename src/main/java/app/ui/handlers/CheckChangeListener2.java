/*
 * Bridges a check box to a unit page: when the new checked state disagrees with the unit's active
 * flag, it replays the page's click handler for the stored view.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.CompoundButton;

public final class CheckChangeListener2 implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Reference to the host page.
     */
	public final UnitPage page;
	
	/**
	 * Reference to the host view.
	 */
	public final View view;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
        // Comparing first means a change that already matches the model, such as setting the box
        // to mirror it, triggers no second click.
        if (page.unitData.details.isActive() != isChecked)
            page.onClick(view);
	}

	public CheckChangeListener2(UnitPage host, View panel)
	{
		page = host;
		view = panel;
	}
}

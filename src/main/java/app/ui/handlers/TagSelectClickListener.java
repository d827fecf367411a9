/*
 * Marks the clicked view selected. When its tag differs from the stored view mode, saves that mode
 * and recreates Casa.instance.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;

public final class TagSelectClickListener implements View.OnClickListener {

	public final ViewModePage page;

	public TagSelectClickListener(ViewModePage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View view) {
		view.setSelected(true);
		// The tag must be an Integer, or the cast throws.
		int tag = (Integer) view.getTag();
		if (tag != Casa.instance.settings.getViewMode()) {
			Casa.instance.settings.setViewMode(tag);
			Casa.instance.recreate();
		}
	}
}

/*
 * Clears the host controller's selection, then passes the click to the page with a null view.
 */
package app.ui.handlers;

import android.view.View;

public final class PageClickListener implements View.OnClickListener {

	public final ListPage page;

	public PageClickListener(ListPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View view) {
		page.host.controller.clearSelection();
		page.onClick(null);
	}
}

/*
 * Reloads the owning page's data when the callback reports true; a false result does nothing.
 */
package app.ui.handlers;

import app.ui.model.BooleanCallback;

public final class BooleanListener implements BooleanCallback {

	public final RefreshPage owner;

	public BooleanListener(RefreshPage owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(boolean result) {
		if (result) {
			owner.reloadData();
		}
	}
}

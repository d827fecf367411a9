/*
 * Opens a scene in the owning fragment, in its current editing mode, when exactly one item is
 * selected and it is a Scene2; other selections are ignored.
 */
package app.ui.handlers;

import app.model.Scene2;

import java.util.List;

public final class SelectionCallback implements SelectionListener {

	public final SceneSettingsFragment owner;

	public SelectionCallback(SceneSettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemsSelected(List itemList) {
		if (itemList != null && itemList.size() == 1 && (itemList.get(0) instanceof Scene2)) {
			owner.openScene((Scene2) itemList.get(0), owner.isEditing());
		}
	}
}

/*
 * Selects the first chosen scene in the group page's adapter and marks the page dirty. An empty
 * selection changes nothing.
 */
package app.ui.handlers;

import app.model.Scene2;

import java.util.List;
import java.util.Objects;

public final class SelectionHandler implements SelectionListener {
    public final GroupPage page;

    @Override
    public final void onItemsSelected(List selectedItems){
        GroupPage groupPage = this.page;
        Objects.requireNonNull(groupPage);
        if (!selectedItems.isEmpty()) {
            // Only the first item is used, and it must be a Scene2 or the cast throws. A null list
            // throws NullPointerException.
            Scene2 selectedScene = (Scene2)selectedItems.get(0);
            groupPage.adapter.select(selectedScene);
            groupPage.dirty = true;
        }
    }

    public SelectionHandler(GroupPage groupPage){ page = groupPage; }
}

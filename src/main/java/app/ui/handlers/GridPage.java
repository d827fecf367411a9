package app.ui.handlers;

import androidx.fragment.app.Fragment;

import app.model.Unit;

/**
 * A unit grid page that hosts a unit page as its content.
 */
public interface GridPage extends ContentHost {
    /**
     * The unit picked in the grid; a second pick replaces the first.
     */
    void setSelection(Unit unit);

    void onSelectionRemoved(Unit unit);

    void setListener(Fragment page);

    /**
     * True when a pick closes the grid.
     */
    boolean isCloseable();

    /**
     * Add, sync and remove the photo's units to and from the page's selection list.
     */
    void addPhotos();

    void syncPhotos();

    void removePhotos();
}

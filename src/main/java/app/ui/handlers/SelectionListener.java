/*
 * Callback receiving the list of describable items picked in a selection.
 */
package app.ui.handlers;

import app.model.Describable;

import java.util.List;

public interface SelectionListener
{
    public void onItemsSelected(List<? extends Describable> items);
}

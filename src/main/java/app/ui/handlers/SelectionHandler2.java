/*
 * Applies items chosen in a selection list to the action being edited, then refreshes the action
 * page.
 */
package app.ui.handlers;

import app.model.ActionParameter;
import app.model.ControlBase;

import java.util.List;

public final class SelectionHandler2 implements SelectionListener
{
    public final ActionEditPage page;
    public final ActionParameter scene;
    public final SceneSelectMode mode;
    
    public SelectionHandler2(ActionEditPage page, ActionParameter scene, SceneSelectMode mode)
    {
        this.page = page;
        this.scene = scene;
        this.mode = mode;
    }
    
    @Override
    public final void onItemsSelected(List items)
    {
        ActionEditPage page = this.page;
        ActionParameter scene = this.scene;
        SceneSelectMode mode = this.mode;
        
        ControlBase object = page.action;
        Object sender = items;
        // Single mode passes only the first item, or null when the list is null or empty; other
        // modes pass the whole list. For example, single mode with [A, B] sets A.
        if (mode == SceneSelectMode.SceneSelectModeSingle)
            if(items != null && !items.isEmpty()) {
                sender = items.get(0);
            } else {
                sender = null;
                items = null;
            }
        
        object.setParameter(scene, sender);
        page.updateAction();
    }
}

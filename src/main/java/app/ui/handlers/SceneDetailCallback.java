/*
 * Handles a new value for one conditional scene item. It stores the value in the item and redraws
 * that row's detail text. It then gives the adapter the settings fragment's current item list.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import app.model.ConditionalSceneItem;
import veldenia.tridonic.R;

public final class SceneDetailCallback implements ValueListener {
    public final SceneSettingsFragment  owner;
    public final ConditionalSceneItem   group;
    public final View                   view;
    
    @Override // ValueListener
    public final void onValueChanged(int value) {
        SceneSettingsFragment   owner = this.owner;
        ConditionalSceneItem    group = this.group;
        View                    view  = this.view;
        
        group.value = value;

        // The detail view is looked up inside the captured row view, so only that row's text is
        // rebound here.
        TextView    detail  = view.findViewById(R.id.scene_list_item_detail);
        owner.bindDetail(group, detail);

        // The adapter is refreshed after the item changes, so the list is built from the updated
        // value.
        owner.adapter.updateAdapter(owner.getItems());
    }

    public SceneDetailCallback(SceneSettingsFragment owner, ConditionalSceneItem group, View view) {
        this.owner = owner;
        this.group = group;
        this.view  = view;
    }

}

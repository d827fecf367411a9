/*
 * After a state result, checks whether the scene item's level differs from the level captured when
 * this callback was made; if so, refreshes the item's detail text, marks the scene list changed
 * and saves the scenes. The status flag is ignored.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import app.ble.gateway.core.StateCallback;
import app.model.ConditionalSceneItem;
import veldenia.tridonic.R;

public final class SceneDetailUpdater implements StateCallback {
    public final SceneListPage sceneList;
    public final ConditionalSceneItem scene;
    public final View itemView;
    public final float level;

    public SceneDetailUpdater(SceneListPage controller, float level, ConditionalSceneItem item, View view) {
        this.sceneList = controller;
        this.level = level;
        this.scene = item;
        this.itemView = view;
    }

    @Override
    public final void onResult(boolean status) {
        SceneListPage controller = this.sceneList;
        float level = this.level;
        ConditionalSceneItem item = this.scene;
        View itemView = this.itemView;
        // Exact float comparison: any change, however small, triggers a save, and an unchanged
        // level does nothing at all.
        if(level != item.level) {
            TextView desc = (TextView)itemView.findViewById(R.id.scene_list_item_detail);
            controller.updateDetail(item, desc);
            controller.changed = true;
            controller.saveScenes();
        }
    }
}

package app.ui.handlers;

import android.view.View;

import app.model.Scene2;

import veldenia.ambi.ui.Casa;

/**
 * A scene of the scene grid: a tap applies it, or opens it while the grid is in edit mode.
 */
public class SceneTile extends SceneViewBinder implements View.OnClickListener {
    public final SceneGridFragment grid;

    public SceneTile(Casa activity, SceneGridFragment grid) {
        super(activity);
        this.grid = grid;
    }

    @Override
    public void onClick(View view) {
        if (grid.editing) {
            SceneOpener.open(scene, activity, grid.parentPage);
        } else {
            apply(scene, scene.isOn2() ? 0f : 1f);
            update();
        }
    }

    /**
     * A network's scene goes to the network's gateway, a site's scene to each network of the site.
     */
    public static void apply(Scene2 scene, float level) {
        if (scene.network != null) {
            scene.setValue(level);
        } else {
            scene.applyLevel(level);
        }
    }
}

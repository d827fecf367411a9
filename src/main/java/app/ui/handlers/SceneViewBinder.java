package app.ui.handlers;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Scene2;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

/**
 * Shows a scene in a scene layout: its icon, its name, lit while it is on.
 */
public class SceneViewBinder {
    public final Casa activity;
    public Scene2 scene;
    public ViewGroup view;
    public ImageView button;
    public TextView label;

    public SceneViewBinder(Casa activity) {
        this.activity = activity;
    }

    /**
     * parent is the page the view is shown in, if any; editing marks the view as editable.
     */
    public void bind(Scene2 scene, ViewGroup view, BasePage parent, boolean editing) {
        this.scene = scene;
        this.view = view;
        button = (ImageView) view.findViewById(R.id.scene_icon);
        label = (TextView) view.findViewById(R.id.scene_label);
        label.setText(scene.name());
        if (scene.getIcon() != null) {
            button.setImageBitmap(scene.getIcon());
        }
        view.setActivated(editing);
        update();
    }

    public void update() {
        button.setAlpha(scene.isOn2() ? 1f : 0.4f);
    }
}

/*
 * Opens a scene from a grid click in two runs. The first run only marks itself posted and reposts
 * itself through Casa.instance.runOnUiThread. The second run opens the scene against the
 * fragment's parent page.
 */
package app.ui.handlers;

import app.model.Scene2;
import veldenia.ambi.ui.Casa;

import java.util.Objects;

public class NetworkOpenRunnable implements Runnable {
    public final SceneGridFragment.ClickHandler owner;
    public final Scene2 scene;
    public boolean posted;

    @Override
    public void run(){
        // posted is never reset, so every later run of the same instance opens the scene again.
        if (posted){
            Scene2 scene2 = scene;
            Objects.requireNonNull(owner.fragment);
            SceneOpener.open(scene2, Casa.instance, owner.fragment.parentPage);
        } else {
            posted = true;
            Objects.requireNonNull(owner.fragment);
            Casa.instance.runOnUiThread(this);
        }
    }

    public NetworkOpenRunnable(SceneGridFragment.ClickHandler networkItemList, Scene2 scene){
        owner = networkItemList;
        this.scene = scene;
    }
}

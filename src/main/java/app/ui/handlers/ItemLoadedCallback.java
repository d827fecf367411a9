/*
 * Load callback for the scene edit page: a non-null loaded scene marks its network changed and
 * flags the page as modified; a null result does nothing.
 */
package app.ui.handlers;

import app.model.Scene;

public final class ItemLoadedCallback implements SceneEditPage.LoadCallback {
    public final SceneEditPage owner;

    public ItemLoadedCallback(SceneEditPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoaded(Scene loadedScene) {
        SceneEditPage owner = this.owner;
        if(loadedScene != null) {
            loadedScene.network.markChanged();
            owner.modified = true;
        }
    }
}

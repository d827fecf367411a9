/*
 * On a successful result, appends a copy of the edit page's scene to that page's scene list; a
 * failed result changes nothing. With mode 0 the page's scene is first replaced by the
 * controller's scene at the stored index, while other modes copy whatever scene the page already
 * holds.
 */
package app.ui.handlers;

import app.model.Scene2;
import app.ble.gateway.core.StateCallback;
import veldenia.ambi.ui.Casa;

/**
* Callback that, on success, adds a copy of the page's scene to its scene list.
*/
public final class ApplyStateCallback2 implements StateCallback {
  public final SceneEditPage owner;
  public final int mode;
  public final int index;
  public final Casa activity;

  @Override
  public final void onResult(boolean success) {
    SceneEditPage owner = this.owner;
    if (success) {
      int mode = this.mode;
      Casa activity = this.activity;

      // Look up the scene by index
      if (mode == 0) {
        int index = this.index;
        // This reassigns owner.scene before the null check below, so a null entry at this index
        // means no copy is made.
        Scene2 saved = owner.getController().getScenes().get(index);
        owner.scene = saved;
      }
      // Nothing is added when there is no scene or when the scene list is still empty.
      if (owner.scene != null && !owner.sceneList.isEmpty()) {
        Scene2 nextScene = owner.scene.copy();
        if (nextScene != null) {
          Scene2 currentScene = owner.scene;
          // The copy takes zeros for the first two values and the original's position and network.
          nextScene.init(0, 0, currentScene.position, currentScene.network);
          nextScene.generateName(true);
          SceneEditPage.addScene(nextScene, owner.sceneList, owner.getController());
        }
      }
    }
  }

  public ApplyStateCallback2(SceneEditPage owner, int mode, Casa activity, int index) {
    this.owner = owner;
    this.mode = mode;
    this.activity = activity;
    this.index = index;
  }
}

package app.ui.handlers;

import app.model.Scene2;
import app.model.SceneType;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

/**
 * Opens the editor of a scene: the conditions of a conditional scene, the steps of an animation
 * scene, the members of a regular one. A scene not yet in its network is added to it first.
 */
public final class SceneOpener {
    private SceneOpener() {
    }

    public static BasePage open(Scene2 scene, Casa casa, BasePage parent) {
        if (scene.network != null && !scene.network.getScenes().contains(scene)) {
            scene.network.attachScene(scene, 0, true);
        }
        if (scene.getType2() == SceneType.SceneTypeConditional) {
            SettingPage page = (SettingPage) BasePage.createPage(SettingPage.class.getName(), parent, null, null);
            UI.showPage(page, "SettingPage", true, true);
            page.scene = scene;
            return page;
        }
        if (scene.getType2() == SceneType.SceneTypeAnimation) {
            SceneListPage page = (SceneListPage) BasePage.createPage(SceneListPage.class.getName(), parent, null, null);
            UI.showPage(page, "SceneListPage", true, true);
            page.scene = scene;
            return page;
        }
        SceneEditPage page = (SceneEditPage) BasePage.createPage(SceneEditPage.class.getName(), parent, null, null);
        UI.showPage(page, "SceneEditPage", true, true);
        page.setScene(scene);
        return page;
    }
}

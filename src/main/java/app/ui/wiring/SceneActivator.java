/*
 * When run, looks up the scene with sceneId in the given network, logs the activation and sets its
 * value to 1.0; an id with no matching scene does nothing.
 */
package app.ui.wiring;

import veldenia.ambi.ui.Casa;

import app.model.Network;
import app.model.Scene2;
import app.util.CasaLog;

/**
 * SceneActivator is the runnable to activate a scene.
 */
public final class SceneActivator implements Runnable {

    public final Network network;
    public final int sceneId;

    public SceneActivator(Network network, int sceneId) {
        this.network = network;
        this.sceneId = sceneId;
    }

    @Override
    public final void run() {
        Casa casa = Casa.instance;
        Scene2 scene = network.findSceneById(sceneId);
        if (scene != null) {
            CasaLog.info("activate scene " + scene);
            scene.setValue(1.0F);
        }
    }
}

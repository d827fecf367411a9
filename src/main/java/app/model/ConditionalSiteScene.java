package app.model;

import veldenia.ambi.model.Domain;

import app.log.format.LogMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Site scene that contains a network scene for each network in the site
 */
public class ConditionalSiteScene extends ConditionalScene {
    public final Site site;

    /**
     * The base scene gets a null network because a site scene belongs to no single network. Its
     * per-network copies are found by siteSceneId instead. A sceneId of 0 means no ID is assigned
     * yet, and addOrUpdate then allocates one.
     */
    public ConditionalSiteScene(Site site, int sceneId, Domain domain) {
        super(null, domain);
        this.site = site;
        this.siteSceneId = sceneId;
    }

    /**
     * Overridden because the base version reads network.site, which is unavailable while network
     * is null.
     */
    @Override
    public Site getSite() {
        return site;
    }

    @Override
    public void setValue(float value) {
        // The level goes to every network's sub-scene through that network's level setter, not
        // through a setter of its own.
        applyLevel(value);
    }

    /**
     * Copies scene properties from another scene
     */
    @Override
    public void copyFrom(Scene2 input) {
        super.copyFrom(input);
        // The base copy takes over the input's network. It is cleared again so this scene stays
        // network-less.
        network = null;
    }

    @Override
    public boolean isOn2() {
        // The scene counts as on when any per-network sub-scene is on.
        return anyChildOn();
    }

    @Override
    public void updateEnabled() {
    }

    @Override
    public List<Unit> getFixtures() {
        ArrayList<Unit> ret = new ArrayList<>();

        List<Scene2> subScenes = getSubScenes();
        for (Scene2 subScene : subScenes) {
            ret.addAll(subScene.getFixtures());
        }

        return ret;
    }

    @Override
    public void pushToNetwork() {
        applyToSiteScenes();
    }

    @Override
    public void addOrUpdate(Scene2 input) {
        copyFrom(input);
        bumpRevision();

        if (siteSceneId > 0) {
            updateSiteReferences();
        }

        Site site = this.site;

        // The ID is allocated from the site before the loop, so every network copy is attached
        // under the same site scene ID.
        if (siteSceneId == 0) {
            // Generate a new SiteScene ID, given just the site
            siteSceneId = site.nextElementId();
        }

        for (Network network : site.networks) {

            // A network without this site scene gets a fresh ConditionalScene copy. Networks that
            // already have one get updated in place.
            Scene2 scene = network.findSceneBySiteId(siteSceneId);
            if (scene == null) {
                scene = new ConditionalScene(network, this.domain);
                scene.copyFrom(this);
                network.attachScene(scene, siteSceneId, true);
            } else {
                scene.update(this);
            }
        }
    }

    /**
     * Updates the references to all networks after being deep copied
     */
    @Override
    public void updateSiteReferences() {
        if (network == null) {
            // Don't do anything. We don't have a good network reference.
            return;
        }

        for (SceneCondition sceneCondition : getConditionsList()) {
            for (ConditionalSceneItem item : sceneCondition.getConditions()) {
                // Check to see if scene exists
                Scene2 originalScene = item.scene;
                if (originalScene != null) {

                    int sceneId = originalScene.siteSceneId;
                    if (sceneId > 0) {
                        // If there is a site scene ID, use that
                        item.scene = network.findSceneBySiteId(sceneId);
                    }
                }
            }
        }
    }

    @Override
    public Scene2 copy() {
        ConditionalSiteScene ret = new ConditionalSiteScene(site, siteSceneId, domain);
        ret.copyFrom(this);
        ret.network = null; // uses the siteSceneId instead
        return ret;
    }

    @Override
    public String toString() {
        return LogMessages.newBuilder("ConditionalSiteScene: ").append(super.toString()).append(" site=").append(site.siteName).toString();
    }
}

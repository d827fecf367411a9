/*
 * Keeps the owning site in group and pushes changes to the per-network scene that shares its
 * sceneId. bumpVersion picks a scene id unused across the site and attaches copies, updateFrom
 * updates or creates the copies, and removeFromFixtures deletes them. Tasks are accepted only with
 * a nonzero site scene id and kept unique by that id.
 */
package app.model;

import java.util.List;

/**
 * Scene of a site, mirrored into every network of that site.
 */
public final class FixtureGroup extends Scene {
    public Site group;

    public FixtureGroup(Site site, Scene scene) {
        // The superclass gets a null network, since this scene hangs off a site instead.
        super(null);
        this.group = site;
        // The plain Scene copy is used here, and the assignments that follow leave group as the
        // site argument whatever the source scene's group was; source is then cleared.
        super.copyFrom(scene);
        group = scene.getGroup();
        group = site;
        source = null;
    }

    public FixtureGroup(Site site) {
        super(null);
        group = site;
    }

    @Override
    public boolean addTask(ConditionalSceneItem e) {
        Scene2 siteScene = e.siteScene;
        if (siteScene != null && siteScene.siteSceneId != 0) {
            boolean exists = false;
            synchronized (tasks) {
                for (ConditionalSceneItem e2 : tasks) {
                    if (e2 != null) {
                        Scene2 so1 = e.siteScene;
                        Scene2 so2 = e2.siteScene;
                        if (so2 != null && so1.siteSceneId == so2.siteSceneId) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (!exists) {
                    tasks.add(e);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void attachTo(Network fixture) {
        if (fixture != null && group != null) {
            Scene fixScene = fixture.findScene(sceneId);
            if (fixScene == null) {
                fixScene = new Scene(fixture);
                fixScene.copyFrom(this);
                fixture.addScene(fixScene, true);
            }
        }
    }

    @Override
    public void bumpVersion() {
        Site site = group;
        if (site == null) {
            return;
        }

        // pick the next id that no other scene of the site uses
        boolean[] duplicate = new boolean[1];
        List<FixtureGroup> scenes = site.getSiteUnits();
        do {
            // maxLevel grows until it matches no scene id of the site, e.g. from maxLevel 4 with
            // site scenes 5 and 6 the loop tries 5, then 6, and settles on 7, which maxLevel
            // keeps.
            site.maxLevel++;
            duplicate[0] = false;
            List<? extends Scene> mScenes = scenes;
            for (Scene siteScene : mScenes) {
                if (siteScene.sceneId == site.maxLevel) {
                    duplicate[0] = true;
                    break;
                }
            }
        } while (duplicate[0]);

        sceneId = site.maxLevel;

        site = group;
        // Networks lacking a scene with the new id get a copy; networks that already have one are
        // left as they are.
        for (Network fixture : site.networks) {
            attachTo(fixture);
        }
    }

    @Override
    public Scene copy() {
        Site site = group;
        if (site == null) {
            return super.copy();
        }
        // Without a site it falls back to the plain scene copy; with one, the copy keeps the site
        // link.
        FixtureGroup copy = new FixtureGroup(site);
        copy.copyFrom(this);
        copy.group = group;
        return copy;
    }

    @Override
    public void removeFromFixtures() {
        Site site = group;
        if (site == null) {
            return;
        }
        for (Network fixture : site.networks) {
            Scene fixScene = fixture.findScene(sceneId);
            if (fixScene != null) {
                fixture.removeScene(fixScene, true);
            }
        }
    }

    @Override
    public void removeTask(ConditionalSceneItem el) {
        // Tasks without a site scene, or whose site scene id is 0, are ignored.
        boolean remove = el != null && (el.siteScene != null && el.siteScene.siteSceneId != 0);

        if (remove) {
            super.removeTask(el);
        }
    }

    @Override
    public void updateFrom(Scene o) {
        // Without a site nothing is copied either.
        if (group == null) {
            return;
        }
        super.copyFrom(o);

        Site site = group;
        for (Network fixture : site.networks) {
            Scene fixScene = fixture.findScene(sceneId);
            if (fixScene != null) {
                // Networks holding the id are updated in place and the rest get a new copy, so
                // afterwards every network of the site has the scene.
                fixScene.updateFrom(this);
            } else {
                fixScene = new Scene(fixture);
                fixScene.copyFrom(this);
                fixture.addScene(fixScene, true);
            }
        }
    }

    @Override
    public Scene2 findTask(Scene2 siteScene) {
        if (group != null && siteScene != null) {
            // Looks the task up through the site rather than this scene's own task list.
            return group.copyElement(siteScene);
        }
        return null;
    }

    @Override
    public void copyFrom(Scene o) {
        super.copyFrom(o);
        group = o.getGroup();
    }

    @Override
    public Site getGroup() {
        return group;
    }
}

/*
 * A scene that belongs to a site and has no network of its own. It is mirrored into one
 * per-network scene for each of the site's networks, keyed by the site scene id. addOrUpdate
 * creates or updates those copies, while copy and copyFrom keep the network field cleared.
 */
package app.model;

import veldenia.ambi.model.Domain;

import app.log.format.LogMessages;

/**
 * A scene associated with a particular site.  When the scene is
 * applied it gets copied to the individual networks associated with
 * the site.
 */
public class RegularSiteScene extends RegularScene
{
    public final Site site;

    public RegularSiteScene(Site site, int siteSceneId, Domain domain)
    {
        super(null, domain);
        this.site = site;
        this.siteSceneId = siteSceneId;
    }

    @Override public Scene2 copy()
    {
        RegularSiteScene scene = new RegularSiteScene(site, siteSceneId, domain);
        scene.copyFrom(this);
        scene.network = null;
        return scene;
    }

    @Override public void onChildAdded(Scene2 child)
    {
        if (child instanceof RegularScene) {
            // Members of an added regular child are copied as new members with the same unit and
            // address.
            for (SceneMember m : child.getActions()) {
                setMember(new SceneMember(m.unit, m.address));
            }
        }
    }

    @Override public String toString()
    {
        return LogMessages.newBuilder("RegularSiteScene: ")
                .append(super.toString())
                .append(" site=").append(site.siteName)
                .toString();
    }

    @Override public void updateSiteReferences() { }

    @Override public void setValue(float level)
    {
        applyLevel(level);
    }

    @Override public Site getSite()
    {
        return site;
    }

    @Override public void copyFrom(Scene2 old)
    {
        super.copyFrom(old);
        network = null; // No network for sites
    }

    @Override public void pushToNetwork()
    {
        applyToSiteScenes();
    }

    /**
     * Counts the members whose unit is on the given network, compared by identity; for example,
     * three members with two on network n give 2.
     */
    @Override public int getSceneIndex(Network network)
    {
        int r = 0;
        for (SceneMember m : getActions()) {
            Unit u = m.unit;
            if (u.network == network) {
                r++;
            }
        }
        return r;
    }

    @Override public void addOrUpdate(Scene2 srcRegular)
    {
        update(srcRegular);

        Site s = site;
        // An id is assigned only on the first save, so later saves reach the same network scenes.
        if (siteSceneId == 0)
            siteSceneId = s.nextElementId();

        for (Network n : s.networks) {
            Scene2 sn = n.findSceneBySiteId(siteSceneId);
            // A network that has no scene for this id gets a new copy attached under that id;
            // otherwise its existing scene is updated in place.
            if (sn == null) {
                sn = new RegularScene(n, domain);
                sn.copyFrom(this);
                n.attachScene(sn, siteSceneId, true);
            } else {
                sn.update(this);
            }
        }
    }

    @Override public boolean isOn2()
    {
        return anyChildOn();
    }

    @Override public void updateEnabled() { }
}

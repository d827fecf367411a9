/*
 * Models a site that groups several networks and offers site-wide views across them. fromJson
 * builds a site and, when asked for a full load, loads each network through the domain and
 * attaches it. toJson writes the summary fields plus the domain token. Elements (Scene2) from all
 * networks are merged by siteSceneId. refreshIds scans the networks for the highest scene and
 * element ids, and nextElementId advances past those. getRoles folds every network's root cell
 * into a cached Cell, which refreshIds discards.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import veldenia.ambi.model.Domain;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CasaLog;
import app.util.Utils;

public class Site implements JsonExportable {

    public final Domain domain;
    public String id;
    public String siteName;
    public String address;
    public int icon;
    /**
     * Highest sceneId found by refreshIds across all networks; it only ever grows.
     */
    public int maxLevel;
    public List<Network> networks;
    /**
     * Last element id reached by refreshIds or handed out by nextElementId; both only raise it.
     */
    public int maxElementId;

    /**
     * Built lazily by getRoles and set back to null by refreshIds, so the next getRoles call
     * starts from an empty Cell.
     */
    public Cell roleCache;

    public Site(Domain domain) {
        this.domain = domain;
        networks = new ArrayList<>();
        roleCache = null;
    }

    /**
     * Missing id, name or address become null and a missing icon becomes 0. Networks load only
     * when full is true, in array order, and each is attached to this site before it is added to
     * the list.
     */
    public static Site fromJson(JSONObject jo, Domain domain, boolean full) {
        Site site = new Site(domain);
        site.id = jo.optString("id", null);
        site.siteName = jo.optString("name", null);
        site.address = jo.optString("address", null);
        site.icon = jo.optInt("icon");

        if (full) {
            JSONArray jna = jo.optJSONArray("networks");
            if (jna != null) {
                int count = jna.length();
                if (count > 0) {
                    for (int j = 0; j < count; j++) {
                        Network network = domain.loadNetwork(jna.optJSONObject(j));
                        network.setSite(site, false);
                        site.networks.add(network);
                    }
                }
            }
        }

        return site;
    }

    /**
     * Decodes a fresh bitmap from the shared sites icon resource on every call.
     */
    @Override
    public Bitmap getBitmap() {
        return BitmapFactory.decodeResource(this.domain.casa.getResources(), R.drawable.icon_sites);
    }

    public void saveNetworks() {
        UserAccount user = this.domain.user;
        for (Network network : this.networks) {
            network.save();
        }
    }

    /**
     * Returns one FixtureGroup per distinct sceneId across all networks, built from the first
     * scene seen with that id. For example, network A with scenes 1 and 2 and network B with
     * scenes 2 and 3 give groups for 1, A's 2, and 3.
     */
    public List<FixtureGroup> getSiteUnits() {
        boolean found;
        ArrayList<FixtureGroup> sceneList = new ArrayList<>();

        for (Network network : networks) {
            for (Scene scene : network.getAllScenes()) {
                int sceneId = scene.sceneId;

                found = false;
                if (!sceneList.isEmpty()) {
                    for (FixtureGroup fixtureGroup : sceneList) {
                        if (sceneId == ((Scene) fixtureGroup).sceneId) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    sceneList.add(new FixtureGroup(this, scene));
                }
            }
        }

        return sceneList;
    }

    /**
     * address is written only when set; icon is always written, 0 included.
     */
    @Override
    public void writeExtras(JSONObject obj) throws JSONException {
        if (this.address != null) {
            obj.put("address", this.address);
        }
        obj.put("icon", this.icon);
    }

    /**
     * Includes the domain token next to the site fields. A JSONException is logged and the object
     * is returned with whatever keys were written before the failure.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        try {
            if (this.id != null) {
                obj.put("id", this.id);
            }

            if (this.siteName != null) {
                obj.put("name", this.siteName);
            }

            if (this.address != null) {
                obj.put("address", this.address);
            }

            obj.put("icon", this.icon);
            obj.put("token", this.domain.token);

        } catch (JSONException ex) {
            CasaLog.error(this + " export: " + ex, ex);
        }

        return obj;
    }

    /**
     * Each call merges every network's root cell into the cached Cell again, not only on first
     * build. An extra cell loaded from fixed JSON is merged in when a unit cell is found but no
     * all-units cell is.
     */
    public Cell getRoles() {
        if (this.roleCache == null) {
            this.roleCache = new Cell(this.domain);
        }

        for (Network network : this.networks) {
            this.roleCache.merge(network.rootCell, false);
        }

        if (this.roleCache.findCell(CellType.CellTypeUnit, true) != null &&
			this.roleCache.findCell(CellType.CellTypeAllUnits, false) == null) {
            Cell allUnits = new Cell(this.domain);
            try {
                JSONObject json = new JSONObject("{\"type\":3,\"position\":1000}");
                allUnits.loadJson(json);
            } catch (JSONException evt) {
                CasaLog.error(this + " init: " + evt, evt);
            }
			this.roleCache.merge(allUnits, false);
		}
        return this.roleCache;
    }

    /**
     * Sites are equal when id, name, address, icon and network count match, and each of this
     * site's networks has a uuid match in the other with the same password, secret, mode and
     * version. Network order does not matter.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Site)) {
            return false;
        }
        Site site = (Site) obj;
        if (!Objects.equals(this.id, site.id)) {
            return false;
        }
        if (!Objects.equals(this.siteName, site.siteName)) {
            return false;
        }
        if (!Objects.equals(this.address, site.address)) {
            return false;
        }
        if (this.icon != site.icon) {
            return false;
        }
        if (this.networks.size() != site.networks.size()) {
            return false;
        }
        for (Network myNetwork : this.networks) {
            boolean check = false;
            for (Network tNetwork : site.networks) {
                if (Objects.equals(tNetwork.uuid, myNetwork.uuid)) {
                    check = true;
                    boolean equal = Objects.equals(tNetwork.password, myNetwork.password);
                    equal &= Objects.equals(tNetwork.secret, myNetwork.secret);
                    equal &= Objects.equals(tNetwork.mode, myNetwork.mode);

                    // A uuid match whose credentials or version differ ends the comparison at
                    // once; a full match moves on to the next network.
                    if (equal && tNetwork.version == myNetwork.version) {
                        break;
                    }
                    return false;
                }
            }
            if (!check) {
                return false;
            }
        }
        return true;
    }

    /**
     * Advances maxElementId until no element uses it. For example, with maxElementId 4 and
     * elements using 5 and 6, it tries 5 and 6, both taken, then returns 7. Because the counter is
     * stored, repeated calls return increasing ids.
     */
    public int nextElementId() {
        List<Scene2> elements = getUniqueElements();
        boolean check;

        do {
            this.maxElementId++;
            check = false;
            for (Scene2 scene : elements) {
                if (scene.siteSceneId == this.maxElementId) {
                    check = true;
                    break;
                }
            }
        } while (check);

        return this.maxElementId;
    }

    /**
     * Builds a site-level copy of the matching subtype carrying the same siteSceneId. It returns
     * null when siteSceneId is 0 or less, or when the type matches none of the three cases.
     */
    public Scene2 copyElement(Scene2 tScene){
        Scene2 result = null;

        if (tScene.siteSceneId > 0) {

            switch (tScene.getType2()) {

                case SceneTypeRegular:
                    RegularSiteScene myRScene = new RegularSiteScene(this, tScene.siteSceneId, this.domain);
                    myRScene.copyFrom(tScene);
                    result = myRScene;
                    break;

                case SceneTypeAnimation:
                    AnimationSiteScene myAScene = new AnimationSiteScene(this, tScene.siteSceneId, this.domain);
                    myAScene.copyFrom(tScene);
					result = myAScene;
                    break;

                case SceneTypeConditional:
                    ConditionalSiteScene myCScene = new ConditionalSiteScene(this, tScene.siteSceneId, this.domain);
                    myCScene.copyFrom(tScene);
                    result = myCScene;
                    break;
            }
        }
        return result;
    }

	/**
	 * Matches an access entry either by identity or by equal site id. RoleDenied is returned when
	 * there is no user or no entry matches.
	 */
	public AccessRole getRole() {
		UserAccount user = this.domain.user;
		if (user != null) {
			for (AccessControl ac : user.sites) {
				if (ac.extension == this || Objects.equals(((Site) ac.extension).id, this.id)) {
					return ac.role;
				}
			}
		}
		return AccessRole.RoleDenied;
	}

    /**
     * Merges scenes that share a siteSceneId. The first one seen is copied through copyElement,
     * and each later one is passed to onChildAdded on that copy. Scenes whose copy is null are
     * dropped, and so are later scenes with the same id. Hidden elements are filtered after
     * merging, so the merged copy's hidden flag decides.
     */
    public List<Scene2> getElements(boolean withInvisible) {
        List<Scene2> sceneList = new ArrayList<>();

        for (Network network : networks) {
            for (Scene2 scene : network.getScenes()) {
                int id = scene.siteSceneId;
                boolean found = false;

                for (Scene2 tScene : sceneList) {
                    if (tScene.siteSceneId == id) {
                        found = true;
                        tScene.onChildAdded(scene);
                        break;
                    }
                }

                if (!found) {
                    Scene2 tScene = copyElement(scene);
                    if(tScene != null) {
                        sceneList.add(tScene);
                    }
                }
            }
        }

        if (!withInvisible) {
            List<Scene2> tempList = new ArrayList<>();

            for (Scene2 scene : sceneList) {
                if (!scene.hidden) {
                    tempList.add(scene);
                }
            }
            sceneList.clear();
            sceneList.addAll(tempList);
        }
        return Utils.copyOf(sceneList);
    }
    
    /**
     * Unlike getElements, keeps the first scene per siteSceneId through scene.copy() for any type
     * or id, and adds no children from other networks.
     */
    public List<Scene2> getUniqueElements() {
        List<Scene2>  result = new ArrayList<>();

        for (Network network : this.networks) {
            for (Scene2 scene : network.getScenes()) {
                boolean found = false;
                int id = scene.siteSceneId;

                for (Scene2 tScene : result) {
                    if (tScene.siteSceneId == id) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Scene2 tScene = scene.copy();
                    result.add(tScene);
                }
            }
        }
        return result;
    }

    /**
     * Both maxima are only raised, never lowered, so ids already handed out by nextElementId stay
     * reserved even if their scenes are gone.
     */
    public void refreshIds(){

        for(Network network : this.networks){
            int tmpMaxLevel = 0;
            for(Scene scene : network.getAllScenes()){

                if( tmpMaxLevel < scene.sceneId){
                    tmpMaxLevel = scene.sceneId;
                }
            }
            if(tmpMaxLevel > this.maxLevel){
                this.maxLevel = tmpMaxLevel;
            }
        }

        for(Network network : this.networks){
            int tmpElementId = 0;
            for(Scene2 scene : network.getScenes()){

                if( tmpElementId < scene.siteSceneId){
                    tmpElementId = scene.siteSceneId;
                }
            }
            if(tmpElementId > this.maxElementId){
                this.maxElementId = tmpElementId;
            }
        }
        this.roleCache = null;
    }

    /**
     * Refreshes only the networks that report they are not up to date, one after another in list
     * order.
     */
    public void updateNetworks() {
        for (Network network : this.networks) {
            if (!network.isUpToDate()) {
                network.refresh();
            }
        }
    }

    @Override
	public String toString() {
		return String.format(Locale.US, "Site(id=%s, name=%s, address=%s, icon=%d, networks=%s)", id, siteName, address, icon, networks);
	}
}

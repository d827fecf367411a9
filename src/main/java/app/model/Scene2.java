/*
 * Base model of a scene on one network, with its identity fields, JSON form, icon loading and
 * unique-name generation. Many members are defaults that return 0, null, false or an empty list,
 * and subclasses such as ConditionalSiteScene override them. A scene with siteSceneId above 0 and
 * a network in a site has counterparts on the site's networks, found through findSceneBySiteId.
 * getSubScenes, applyLevel, setPosition and applyToSiteScenes work through those counterparts.
 * Edits run through addOrUpdate, then update, which copies fields, bumps the revision and
 * recomputes enabled.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

public class Scene2 extends UnitGroup implements PositionedItem, Describable {

    /**
     * Holds one bitmap per entry of iconResIds, decoded on first use and shared by all scenes.
     * Both arrays have 20 entries, and loadIcon indexes them with the same value.
     */
    public static final Bitmap[] iconCache = new Bitmap[20];

    public static final int[] iconResIds = {
        R.drawable.scene00,
        R.drawable.scene01,
        R.drawable.scene02,
        R.drawable.scene03,
        R.drawable.scene04,
        R.drawable.scene05,
        R.drawable.scene06,
        R.drawable.scene07,
        R.drawable.scene08,
        R.drawable.scene09,
        R.drawable.scene10,
        R.drawable.scene11,
        R.drawable.scene12,
        R.drawable.scene13,
        R.drawable.scene14,
        R.drawable.scene15,
        R.drawable.scene16,
        R.drawable.scene17,
        R.drawable.scene18,
        R.drawable.scene19
    };

    /**
     * Network-local id; addOrUpdate attaches the scene as new while this is 0. toJson keeps only
     * its low 8 bits.
     */
    public int sceneId;

    /**
     * 0 if the scene is not part of a Site
     */
    public int siteSceneId;

    /**
     * Position index (on the scene list)
     */
    public int position;

    /**
     * Stored in JSON as its ordinal; fromJson turns an unknown ordinal back into SceneTypeRegular.
     */
    public SceneType type = SceneType.SceneTypeRegular;

    /**
     * A user defined name
     */
    public String name;

    /**
     * Index into the scene icons
     */
    public int icon;

    /**
     * RGB in the low 24 bits; setMode and fromJson strip the top byte, and getType sets it back to
     * 0xff.
     */
    public int color;

    /**
     * Starts at 1 and is raised by bumpRevision; reaching 2000 reports an overflow to the network.
     */
    public int revision;

    public boolean enabled;

    public boolean hidden;

    /**
     * Null for site-level scenes, in which case getSite returns null and bumpRevision does
     * nothing.
     */
    public Network network;

    public final Domain domain;

    public Scene2(Network network, Domain domain) {
        this.network = network;
        this.domain = domain;
        // White and revision 1 are the same values that fromJson falls back to when the keys are
        // missing.
        color = 0xffffff;
        revision = 1;
    }

    public int getChildCount() {
        return 0;
    }

    public List<Unit> getChildUnits() {
        return null;
    }

    public void addUnit(Unit unit) {
    }

    /**
     * Counts through getFixtures, so a subclass that gathers fixtures from its sub-scenes counts
     * units across networks.
     */
    public int getUnitCount() {
        return getFixtures().size();
    }

    public boolean containsScene(Scene2 scene) {
        return false;
    }

    public void removeUnit(Unit unit) {
    }

    public void updateUnit(Unit unit) {
    }

    public void reset() {
    }

    /**
     * Collects this scene's counterpart on each network of the site, matched by siteSceneId. A
     * network without a counterpart, or whose counterpart has no fixtures, adds nothing. A scene
     * outside a site gets an empty list.
     */
    public List<Scene2> getSubScenes() {
        ArrayList<Scene2> ret = new ArrayList<>();

        Site site = getSite();
        int siteSceneId = this.siteSceneId;
        if ((site != null) && (siteSceneId > 0)) {
            for (Network network : site.networks) {
                Scene2 scene = network.findSceneBySiteId(siteSceneId);
                if (scene != null) {
                    // Only add sub-scenes that contain units
                    if (!scene.getFixtures().isEmpty()) {
                        ret.add(scene);
                    }
                }
            }
        }

        return ret;
    }

    public boolean containsUnit(Unit unit) {
        return false;
    }

    /**
     * Selecting a scene applies it at full level 1.0.
     */
    @Override
    public void select() {
        setValue(1.0f);
    }

    public boolean isOn2() {
        return enabled;
    }

    public boolean isDimmable() {
        return false;
    }

    public int getStatus() {
        return 0;
    }

    public void setIndex(int index) {
    }

    @Override
    public String getLabel() {
        final int count = getUnitCount();
        return Utils.formatUnits(domain.casa, count);
    }

    public String getLabelText() {
        return null;
    }

    @Override
    public Bitmap getIcon() {
        return loadIcon(domain.casa, icon);
    }

    /**
     * An index out of range, such as -1 or 20, falls back to icon 0. A bitmap is decoded from
     * resources only when its cache slot is still empty.
     */
    public static Bitmap loadIcon(Casa casa, int sceneIcon) {
        if (sceneIcon < 0 || sceneIcon >= iconResIds.length) {
            sceneIcon = 0;
        }

        if (iconCache[sceneIcon] == null) {
            Bitmap bmp = BitmapFactory.decodeResource(casa.getResources(), iconResIds[sceneIcon]);
            iconCache[sceneIcon] = bmp;
        }

        return iconCache[sceneIcon];
    }

    @Override
    public float getMinValue() {
        return isOn2() ? 1.0f : 0.0f;
    }

    @Override
    public float getMaxValue() {
        return 0;
    }

    public float getAlpha() {
        return 0;
    }

    public float getFadeTime() {
        return 0;
    }

    public void setLocked(boolean locked) {
    }

    public void setTimerFlag(boolean flag) {
    }

    public List<SceneMember> getActions() {
        return new ArrayList<>();
    }

    public List<Unit> getMemberUnits() {
        ArrayList<Unit> ret = new ArrayList<>();
        for (SceneMember member : getActions()) {
            Unit unit = member.unit;
            if (unit != null) {
                ret.add(unit);
            }
        }
        return ret;
    }

    @Override
    public ColorSupport getController() {
        return ColorSupport.ColorSupportHS;
    }

    /**
     * Gives access to UnitGroup's own controller, since getController here always reports HS.
     */
    public ColorSupport getSupportedModes() {
        return super.getController();
    }

    public void updateSiteReferences() {
    }

    /**
     * Only a scene that has both a site id and a network belongs to a site; siteSceneId 0 gives
     * null even when the network is in a site.
     */
    public Site getSite() {
        if (siteSceneId > 0 && network != null) {
            return network.site;
        } else {
            return null;
        }
    }

    /**
     * If the scene contains a unit of one of the gallery's controls.
     */
    public boolean hasUnitIn(PhotoGallery gallery) {
        // A null gallery gives false. Each control's scene is checked with containsUnit, which
        // always returns false in this base class.
        if (gallery != null) {
            for (Control control : gallery.copyControls()) {
                if (containsUnit(control.scene)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Goes through this scene's own network gateway; ConditionalSiteScene overrides this to apply
     * the level to every sub-scene instead.
     */
    @Override
    public void setValue(float value) {
        network.gateway.setSceneLevel(value, this);
    }

    /**
     * Each counterpart is set through the gateway of its own network, not this scene's.
     */
    public void applyLevel(float value) {
        for (Scene2 scene : getSubScenes()) {
            scene.network.gateway.setSceneLevel(value, scene);
        }
    }

    public void setName(String name) {
        if (!Objects.equals(name, this.name)) {
            this.name = name;
        }
    }

    /**
     * First cuts the name to 18 characters. Then, when forced or when the name is blank, builds a
     * name that is free in the network. The prefix is the trimmed name minus trailing digits and
     * whitespace, or a type-specific default string. If the bare prefix is taken, numbered
     * candidates are tried: 'Hall 3' with 'Hall' taken builds candidates from 'Hall ' and i from 2
     * to 49.
     */
    public void generateName(boolean force) {
        // Names are limited to 18 characters
        if (name != null && name.length() > 18) {
            name = name.substring(0, 18);
        }

        if (force || !Utils.hasText(name)) {
            final Casa casa = domain.casa;
            Network network = this.network;
            // A site scene has no network, so its names are checked against the site's first
            // network.
            if (network == null) {
                Site site = getSite();
                if (site != null) {
                    List<Network> networks = site.networks;
                    if (networks != null && !networks.isEmpty()) {
                        network = networks.get(0);
                    }
                }
            }
            final String sceneName = name;

            int prefixResource = R.string.scene_default_name;
            if (getType2() == SceneType.SceneTypeAnimation) {
                prefixResource = R.string.scene_animation_title;
            } else if (getType2() == SceneType.SceneTypeConditional) {
                prefixResource = R.string.scene_conditional_title;
            }
            String prefix = Utils.getString(casa, prefixResource);
            boolean digitSuffix = false;
            long minimumDigit = 0;

            // strip trailing digits and whitespace chars, the rest is used as prefix
            if ((sceneName != null) && !sceneName.trim().isEmpty()) {
                prefix = sceneName.trim();
                while (!prefix.isEmpty() && Character.isDigit(prefix.charAt(prefix.length() - 1))) {
                    prefix = prefix.substring(0, prefix.length() - 1);
                }
                while (!prefix.isEmpty() && Character.isWhitespace(prefix.charAt(prefix.length() - 1))) {
                    prefix = prefix.substring(0, prefix.length() - 1);
                }
                // An all-digit name such as '12' strips to nothing. The whole number is then kept
                // as the starting value, and candidates count up from it. The 18-character cut
                // keeps it within long range.
                if (prefix.isEmpty()) {
                    prefix = sceneName.trim();
                    digitSuffix = true;
                    minimumDigit = Long.parseLong(prefix);
                }
            }

            String name = sceneName;
            // first try without a numeric suffix
            if (network != null && network.findSceneByName(prefix) == null) {
                name = prefix;
            } else {
                // if that didn't work, try with various suffixes
                if (!digitSuffix && !prefix.isEmpty()) {
                    prefix = LogMessages.concat(prefix, " ");
                }
                if (network != null) {
                    // If every candidate from 2 to 49 is taken, the cut original name is kept.
                    for (int i = 2; i < 50; i++) {
                        // For an all-digit name the candidates run 13, 14 and so on from '12', and
                        // i only limits how many are tried.
                        String candidate = digitSuffix ? Long.toString(++minimumDigit) : LogMessages.concatInt(prefix, i);
                        if (network.findSceneByName(candidate) == null) {
                            name = candidate;
                            break;
                        }
                    }
                }
            }
            setName(name);
        }
    }

    public float getLevelPercent() {
        return 0;
    }

    public int getFlag() {
        return 0;
    }

    @Override
    public int getValue() {
        return color;
    }

    public int getDefaultValue() {
        return 0;
    }

    @Override
    public String name() {
        return this.name;
    }

    @Override
    public String getUnit() {
        return null;
    }

    /**
     * The top byte is dropped before comparing, so 0xff112233 equals a stored 0x112233, and the UI
     * is told only of a real change.
     */
    @Override
    public void setMode(int color) {
        color = color & 0xffffff;
        if (color != this.color) {
            this.color = color;
            domain.dispatchToUi(ModelEvent.sceneWasChanged, this);
        }
    }

    public float getLevel() {
        return 0;
    }

    public void onUpdate() {
    }

    public boolean isPending() {
        return false;
    }

    public void setCount(int count) {
    }

    public boolean isReady2() {
        return false;
    }

    public int getFlags() {
        return 0;
    }

    @Override
    public int getPosition2() {
        return position;
    }

    @Override
    public int getType() {
        return 0xff000000 | color; // Ensure the top byte is set
    }

    public float getTransitionLevel() {
        return 0f;
    }

    public void setLingerTime(int lingerTime) {
    }

    public void setFadeTime(float fadeTime) {
    }

    public void setDelayTime(int delayTime) {
    }

    public boolean isLoaded() {
        return false;
    }

    public PointGraph getScheduleInfo() {
        return null;
    }

    public void setScale(float scale) {
    }

    public void setSchedule(PointGraph schedule) {
    }

    public void setTrigger(DaylightMode mode) {
    }

    @Override
    public void setBrightness(float value) {
    }

    @Override
    public void setSpeed(float value) {
    }

    @Override
    public void setAlpha(float value) {
    }

    public void refresh() {
    }

    public void setTransitionTime(int transitionTime) {
    }

    public void setActiveFlag(boolean activeFlag) {
    }

    public void setFadeLevel(float fadeLevel) {
    }

    public DaylightMode getParams() {
        return null;
    }

    public void setHiddenState(boolean state) {
    }

    public List<Describable> getChildItems() {
        return null;
    }

    public void addCondition(ConditionalSceneItem item) {
    }

    public List<ConditionalSceneItem> getConditions() {
        return null;
    }


    public void addConditionItem(ConditionalSceneItem data) {
    }

    public void addConditionSet(SceneCondition data) {
    }

    public void removeConditionSet(SceneCondition data) {
    }

    public void setConditionList(List<ConditionalSceneItem> data) {
    }

    public List<SceneCondition> getConditionsList() {
        return null;
    }

    public JSONObject toJson(boolean simple) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("position", position);
            // Ids are written masked to 8 bits; for example, sceneId 300 is stored as 44.
            obj.put("sceneID", (sceneId & 0xff));
            obj.put("siteSceneID", (siteSceneId & 0xff));
            obj.put("revision", revision);
            obj.put("name", name);
            obj.put("icon", icon);
            obj.put("color", color);
            obj.put("type", type.ordinal());
            obj.put("hidden", hidden);
        } catch (JSONException ex) {
            CasaLog.error("failed to export scene " + this, ex);
        }

        return obj;
    }

    /**
     * Missing keys read as 0, and a revision of 0 is then raised to 1. A missing name reads as
     * null and a missing color as white. network and enabled are left untouched.
     */
    public void fromJson(JSONObject data) {
        position = data.optInt("position");
        sceneId = data.optInt("sceneID");
        siteSceneId = data.optInt("siteSceneID");
        revision = data.optInt("revision");
        if (revision == 0) {
            revision = 1;
        }
        name = data.optString("name", null);
        icon = data.optInt("icon");
        color = data.optInt("color", 0xffffffff) & 0xffffff;

        int intType = data.optInt("type", 0);
        if (intType >= 0 && intType < SceneType.VALUES.length) {
            type = SceneType.VALUES[intType];
        } else {
            type = SceneType.SceneTypeRegular;
        }
        hidden = data.optBoolean("hidden");
    }

    public boolean isReady() {
        return false;
    }

    @Override
    public void setPosition(int position, boolean updateSiteScenes) {
        if (position != this.position) {
            this.position = position;
            if (updateSiteScenes) {
                if (network != null) {
                    network.markChanged();
                    domain.dispatchToUi(ModelEvent.sceneWasChanged, this);
                }
            }

            Site site = getSite();
            int siteSceneId = this.siteSceneId;
            if ((site != null) && (siteSceneId > 0)) {
                for (Network aNetwork : site.networks) {
                    Scene2 scene = aNetwork.findSceneBySiteId(siteSceneId);
                    if (scene != null) {
                        scene.setPosition(position, updateSiteScenes);
                    }
                }
            }
        }
    }

    /**
     * Sets the network before updateSiteReferences so that subclasses can rebind their references
     * through it.
     */
    public void init(int sceneId, int siteSceneId, int position, Network network) {
        this.sceneId = sceneId;
        this.siteSceneId = siteSceneId;
        this.position = position;
        this.revision = 1;
        this.network = network;
        updateSiteReferences();
    }

    /**
     * Copying comes first so that bumpRevision and updateEnabled see the new id and network.
     */
    public void update(Scene2 scene) {
        copyFrom(scene);
        bumpRevision();
        updateEnabled();
    }

    /**
     * A sceneId still 0 after copying means the source had no id, so the scene is attached to its
     * network as a new one.
     */
    public void addOrUpdate(Scene2 scene) {
        CasaLog.info(this + "addOrUpdate from " + scene);

        update(scene);

        if (sceneId == 0) {
            network.attachScene(this, 0, true);
        }
    }

    /**
     * Copies scene properties from another scene
     */
    public void copyFrom(Scene2 input) {
        if (input.network != null) {
            this.network = input.network;
        }
        this.sceneId = input.sceneId;
        this.siteSceneId = input.siteSceneId;
        this.position = input.position;
        this.name = input.name;
        this.icon = input.icon;
        this.color = input.color;
        this.hidden = input.hidden;
    }

    public void onActivate() {
    }

    public void onChildRemoved(Scene2 scene) {

    }

    public void onChildAdded(Scene2 scene) {
    }

    /**
     * Returns true at the first counterpart that is on, and false for a scene outside a site.
     */
    public boolean anyChildOn() {
        List<Scene2> subScenes = getSubScenes();
        for (Scene2 subScene : subScenes) {
            if (subScene.isOn2()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enabled when at least one unit in the network has this sceneId. A scene with id 0 keeps its
     * current flag.
     */
    public void updateEnabled() {
        if (sceneId > 0) {
            // Check if scene is assigned to any units
            for (final Unit unit : network.getUnits()) {
                if (unit.sceneId == sceneId) {
                    setEnabled(true);
                    return;
                }
            }
            setEnabled(false);
        }
    }

    public final void setEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            this.enabled = enabled;
            domain.dispatchToUi(ModelEvent.sceneStateWasChanged, this);
        }
    }

    public void setPosition(int position) {
    }

    public SceneType getType2() {
        return type;
    }

    public int getSceneIndex(Network network) {
        return 0;
    }

    /**
     * Does nothing without a network. Unlike NetworkSettings.bumpRevision, markChanged and the UI
     * event still run after an overflow: going from 1999 to 2000 calls onRevisionOverflow and then
     * markChanged.
     */
    public void bumpRevision() {
        if (network == null) {
            return;
        }

        revision++;
        if (revision >= 2000) {
            network.onRevisionOverflow();
        }
        network.markChanged();
        domain.dispatchToUi(ModelEvent.sceneWasChanged, this);
    }

    /**
     * Sends the scene to the network.
     */
    public void pushToNetwork() {
        network.sendScene(this, true);
    }

    /**
     * Unlike getSubScenes, this does not skip counterparts without fixtures, and it passes each
     * network whatever findSceneBySiteId returns there.
     */
    public void applyToSiteScenes() {
        Site site = getSite();
        if (site != null) {
            for (Network net : site.networks) {
                Scene2 scene = net.findSceneBySiteId(siteSceneId);
                net.sendScene(scene, true);
            }
        }
    }

    @Override
    public String toString() {
        return LogMessages.newBuilder("Scene(").append(hashCode()).append("): network=").append((network != null) ? network.name : "").append(" type=").append(type).append(" id=").append(sceneId).append(" sid=").append(siteSceneId).append(" rev=").append(revision).append(" name=").append(name).append(" enabled=").append(enabled).toString();
    }

    /**
     * The base class returns null; ConditionalSiteScene overrides this with a real copy.
     */
    public Scene2 copy() {
        return null;
    }

    public int getOrder() {
        return 0;
    }

    /**
     * Puts a single space in place of a blank name; for example, 'A', a blank name and 'B' give
     * 'A,  , B'.
     */
    public static String joinNames(Iterable<Scene2> it) {
        StringBuilder buf = new StringBuilder(80);
        for (Scene2 scene : it) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            String name = scene.name;
            if (Utils.hasText(name)) {
                buf.append(name);
            } else {
                buf.append(' ');
            }
        }
        return buf.toString();
    }
}

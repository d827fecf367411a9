/*
 * A scene built from condition sets, each holding a schedule time, a weight stored as fadeTime,
 * and items that point at other scenes. The conditions list is a SyncList whose monitor guards
 * every change made to it here. Readers go through getConditionsList, which hands back a snapshot
 * copy. Item scene references are resolved by id in onActivate and by site id in
 * updateSiteReferences. fromJson and copyFrom rebuild the whole set, and toJson mirrors it.
 */
package app.model;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.CasaLog;
import app.util.SyncList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionalScene extends Scene2 {
    public final List<SceneCondition> conditions;

    public ConditionalScene(Network installation, Domain domain) {
        super(installation, domain);
        this.type = SceneType.SceneTypeConditional;
        this.conditions = new SyncList();
    }

    @Override
    public void updateSiteReferences() {
        // Re-points each item's scene to the network's scene with the same siteSceneId. Items
        // whose scene is null, or whose site id is 0 or less, keep their current reference.
        Iterator<SceneCondition> it = getConditionsList().iterator();
        while (it.hasNext()) {
            for (ConditionalSceneItem conditionalSceneItem : it.next().getConditions()) {
                if (conditionalSceneItem.scene != null) {
                    int id = conditionalSceneItem.scene.siteSceneId;
                    if (id > 0) {
                        conditionalSceneItem.scene = network.findSceneBySiteId(id);
                    }
                }
            }
        }
    }

    public List<Describable> getLinks() {
        List<Describable> list = new ArrayList<>();
        for (SceneCondition set : getConditionsList()) {
            for (ConditionalSceneItem item : set.getConditions()) {
                // Side effect: each item gets its owning set stored in condition before it is
                // added to the list.
                item.condition = set;
                list.add(item);
            }
            // Each set contributes its items followed by its rootCondition.
            list.add(set.rootCondition);
        }
        return list;
    }

    @Override
    public boolean containsScene(Scene2 scene) {
        Iterator<SceneCondition> it = getConditionsList().iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            boolean contains = false;
            for (ConditionalSceneItem item : it.next().getConditions()) {
                // Compares by identity, not equals. The inner loop keeps scanning, but any match
                // in a set makes the method return true.
                if (item.scene == scene) {
                    contains = true;
                }
            }
            if (contains) {
                return true;
            }
        }
    }

    @Override
    public JSONObject toJson(boolean export) {
        JSONObject json = super.toJson(export);
        JSONArray jsonArray = new JSONArray();
        for (SceneCondition condition : getConditionsList()) {
            JSONObject conditionJson = new JSONObject();
            try {
                conditionJson.put("time", condition.cache.toJson());
                conditionJson.put("fadeTime", condition.weight);
                conditionJson.put("scenes", ConditionalSceneItem.toJsonArray(condition.getConditions()));
            } catch (JSONException e) {
                CasaLog.error(condition + " export failed " + e, e);
            }
            jsonArray.put(conditionJson);
        }
        try {
            json.put("conditions", jsonArray);
        } catch (JSONException e) {
            CasaLog.error(toString() + " export failed " + e, e);
        }
        return json;
    }

    @Override
    public void onActivate() {
        for (SceneCondition set : getConditionsList()) {
            Network network = this.network;
            for (ConditionalSceneItem item : set.getConditions()) {
                int sceneId = item.sceneId;
                // Only positive ids are looked up; items with id 0 or less keep their current
                // scene.
                if (sceneId > 0) {
                    item.scene = network.findSceneById(sceneId);
                }
            }
        }
    }

    @Override
    public void update(Scene2 replacement) {
        copyFrom(replacement);
        bumpRevision();
        updateEnabled();
        // Site references are refreshed only for scenes with a positive site id.
        if (this.siteSceneId > 0) {
            updateSiteReferences();
        }
    }

    @Override
    public void fromJson(JSONObject json) {
        // A null json leaves the scene unchanged, including its conditions.
        if (json != null) {
            super.fromJson(json);
            synchronized (this.conditions) {
                // Existing sets are dropped before parsing, so the result holds only what the JSON
                // lists.
                this.conditions.clear();
                JSONArray jsonConditionsArray = json.optJSONArray("conditions");
                if (jsonConditionsArray != null) {
                    int size = jsonConditionsArray.length();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            Casa casa = this.domain.casa;
                            JSONObject conditionJson = jsonConditionsArray.optJSONObject(i);
                            SceneCondition condition = new SceneCondition(casa);
                            ScheduleTime time = ScheduleTime.fromJson(casa, conditionJson.optJSONObject("time"));
                            // A missing or empty "time" gives null from ScheduleTime.fromJson; the
                            // condition then keeps the cache it was constructed with.
                            if (time != null) {
                                condition.cache = time;
                            }
                            // An absent fadeTime reads as 0.
                            condition.weight = conditionJson.optInt("fadeTime");
                            JSONArray scenes = conditionJson.optJSONArray("scenes");
                            ConditionalSceneItem.fromJsonArray(casa, condition.conditions, scenes, SceneType.SceneTypeConditional, condition);
                            this.conditions.add(condition);
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<Unit> getFixtures() {
        List<Unit> list = new ArrayList<>();
        Iterator<SceneCondition> it = getConditionsList().iterator();
        while (it.hasNext()) {
            for (ConditionalSceneItem item : it.next().getConditions()) {
                if (item.scene != null) {
                    for (Unit unit : item.scene.getFixtures()) {
                        // Deduplicates with List.contains, so a fixture shared by several
                        // referenced scenes appears once, in first-seen order.
                        if (!list.contains(unit)) {
                            list.add(unit);
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void onChildRemoved(Scene2 scene) {
        for (SceneCondition set : getConditionsList()) {
            synchronized (set.conditions) {
                int index = 0;
                // Iterates a copy while removing from the live list, and index advances only for
                // kept items so it tracks the live position. For example, removing A from [A, B,
                // A]: removing at 0 gives [B, A], B is kept so index becomes 1, and removing at 1
                // gives [B].
                for (ConditionalSceneItem item : new ArrayList<>(set.conditions)) {
                    if (item.scene == scene) {
                        set.conditions.remove(index);
                    } else {
                        index++;
                    }
                }
            }
        }
    }

    public void onConditionAdded(SceneCondition conditionSet) {
        synchronized (this.conditions) {
            this.conditions.add(conditionSet);
        }
    }

    @Override
    public List<SceneCondition> getConditionsList() {
        ArrayList arrayList;
        synchronized (this.conditions) {
            // The copy is taken under the lock, so callers can iterate without holding it and
            // without seeing concurrent changes.
            arrayList = new ArrayList(this.conditions);
        }
        return arrayList;
    }

    @Override
    public Scene2 copy() {
        // The copy shares this scene's network and domain; copyFrom fills in the rest.
        ConditionalScene scene = new ConditionalScene(this.network, this.domain);
        scene.copyFrom(this);
        return scene;
    }

    @Override
    public void copyFrom(Scene2 source) {
        super.copyFrom(source);
        synchronized (this.conditions) {
            this.conditions.clear();
            // A source type that returns null here leaves this scene with no conditions.
            if (source.getConditionsList() != null) {
                this.conditions.addAll(SceneCondition.copyAll(source.getConditionsList()));
            }
        }
    }

    @Override
    public SceneType getType2() {
        return SceneType.SceneTypeConditional;
    }

    @Override
    public void removeConditionSet(SceneCondition conditionSet) {
        // Null is ignored. Removal uses List.remove(Object), so only the first equal set is
        // removed.
        if (conditionSet != null) {
            synchronized (this.conditions) {
                this.conditions.remove(conditionSet);
            }
        }
    }
}

/*
 * Holds how one scene is triggered inside a larger scene: the target scene, timing, level, value
 * and priority, plus the condition and scene type it belongs to. fromJsonArray builds items that
 * carry only scene ids, and attach later resolves each id against the network. toJsonArray writes
 * items back, preferring the resolved scene's id. copy and copyAll give items whose plain fields
 * can change without touching the originals, while the scene, siteScene and condition objects stay
 * shared.
 */
package app.model;

import android.graphics.Bitmap;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CasaLog;

/**
 * One entry of a conditional scene's condition set, an animation step or a schedule task: the
 * scene it switches and how. scene is resolved from sceneId once the network's scenes are loaded.
 */
public class ConditionalSceneItem implements Describable {
    public final Casa casa;
    public Scene2 scene;
    public Scene2 siteScene;
    public int sceneId;
    public int duration;
    public float level;
    public int delay;
    public int value;
    public int priority;
    public SceneCondition condition;
    public SceneType sceneType;

    /**
     * A null scene leaves sceneId at 0, which attach treats as nothing to look up. The level
     * starts at full, 1.0.
     */
    public ConditionalSceneItem(Casa casa, Scene2 scene) {
        this.casa = casa;
        this.scene = scene;
        this.sceneId = scene != null ? scene.sceneId : 0;
        this.level = 1.0f;
    }

    public ConditionalSceneItem copy() {
        ConditionalSceneItem copy = new ConditionalSceneItem(casa, scene);
        copy.siteScene = siteScene;
        copy.sceneId = sceneId;
        copy.duration = duration;
        copy.level = level;
        copy.delay = delay;
        copy.value = value;
        copy.priority = priority;
        copy.condition = condition;
        copy.sceneType = sceneType;
        return copy;
    }

    /**
     * Looks the scene up in the network by sceneId; an id of 0 keeps the current scene.
     */
    public void attach(Network network) {
        // A null network or a zero id leaves scene as it is. Otherwise whatever findSceneById
        // returns, null included, replaces it.
        if (network != null && sceneId > 0) {
            scene = network.findSceneById(sceneId);
        }
    }

    public static List<ConditionalSceneItem> copyAll(List<ConditionalSceneItem> items) {
        List<ConditionalSceneItem> copies = new ArrayList<>();
        for (ConditionalSceneItem item : items) {
            copies.add(item.copy());
        }
        return copies;
    }

    public static JSONArray toJsonArray(List<ConditionalSceneItem> items) {
        JSONArray array = new JSONArray();
        for (ConditionalSceneItem item : items) {
            JSONObject json = new JSONObject();
            try {
                // A resolved scene's id is written in place of the stored sceneId. siteScene,
                // condition and sceneType are not written, because fromJsonArray takes those from
                // its caller.
                json.put("scene", item.scene != null ? item.scene.sceneId : item.sceneId);
                json.put("duration", item.duration);
                json.put("level", item.level);
                json.put("delay", item.delay);
                json.put("value", item.value);
                json.put("priority", item.priority);
            } catch (JSONException e) {
                CasaLog.error(item + " export: " + e, e);
            }
            array.put(json);
        }
        return array;
    }

    /**
     * Adds one item per object of the array to list; non-objects are skipped and a null array
     * adds nothing. Each item gets the given type and condition set.
     */
    public static void fromJsonArray(Casa casa, List<ConditionalSceneItem> list, JSONArray array, SceneType type, SceneCondition condition) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            ConditionalSceneItem item = new ConditionalSceneItem(casa, null);
            item.sceneId = json.optInt("scene");
            item.duration = json.optInt("duration");
            // A missing level reads as 1.0 to match the constructor. scene stays null until attach
            // runs.
            item.level = (float) json.optDouble("level", 1.0);
            item.delay = json.optInt("delay");
            item.value = json.optInt("value");
            item.priority = json.optInt("priority");
            item.sceneType = type;
            item.condition = condition;
            list.add(item);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConditionalSceneItem)) {
            return false;
        }
        ConditionalSceneItem other = (ConditionalSceneItem) obj;
        // scene is compared by reference and level as an exact float. condition, sceneType and
        // siteScene play no part.
        return scene == other.scene && sceneId == other.sceneId && duration == other.duration
                && level == other.level && delay == other.delay && value == other.value
                && priority == other.priority;
    }

    @Override
    public int hashCode() {
        // Leaving out scene and level keeps equal items hashing alike, because equals already
        // requires both to match.
        return Objects.hash(sceneId, duration, delay, value, priority);
    }

    @Override
    public int getType() {
        // 0 stands in for an item whose scene is not resolved.
        return scene != null ? scene.getType() : 0;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getUnit() {
        return null;
    }

    @Override
    public String name() {
        return scene != null ? scene.name : null;
    }

    @Override
    public Bitmap getIcon() {
        return scene != null ? scene.getIcon() : null;
    }

    @Override
    public String toString() {
        return "ConditionalSceneItem(scene=" + sceneId + ", duration=" + duration + ", level=" + level + ")";
    }
}

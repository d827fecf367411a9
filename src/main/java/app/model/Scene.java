/*
 * Holds a schedule for a network: on and off times, a delay, an interval, and a list of
 * conditional items that each point at another scene. buildRule turns these into triggers that
 * switch the referenced scenes on and off. toJson and fromJson persist the fields, and copyFrom
 * duplicates them while looking up each item's scene again in this scene's network. updateFrom
 * copies only when something differs, then raises revision and notifies the network. The task list
 * is only touched under its own monitor.
 */
package app.model;

import android.graphics.Bitmap;

import app.util.CasaLog;
import app.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements Describable
{
    public int sceneId;
    public Scene source;
    public int sortOrder;
    public int sceneIndex;
    public boolean enabled;
    public boolean hidden;
    /** The schedule runs on holidays as well. */
    public boolean holiday;
    public EventType eventType = EventType.EventTypeControl;
    public ScheduleTime onTime;
    public ScheduleTime offTime;
    public int delay;
    /**
     * A value of 1 gives plain on/off actions in buildRule; any other value selects the
     * with-duration actions, which carry it.
     */
    public int interval;
    /**
     * Raised by updateFrom on each real change; at 2000 or more the network is told about the
     * overflow.
     */
    public int revision;

    /** The conditional scene members for this scene. */
    public final List<ConditionalSceneItem> tasks;

    /**
     * When null, attach, detach, bumpVersion and findTask do nothing or return null, but fromJson
     * and updateFrom need it set.
     */
    public Network network;

    public Scene(Network network)
    {
        this.network = network;
        enabled = true;
        tasks = new ArrayList<>();
        interval = 1;

        revision = 1;
        hidden = false;
    }

    public Scene copy()
    {
        Scene c = new Scene(network);
        c.copyFrom(this);
        return c;
    }

    public void attach()
    {
        Network mn = network;
        if (mn == null) return;
        mn.addScene(this, true);
    }

    public void detach()
    {
        Network mn = network;
        if (mn == null) return;
        mn.removeScene(this, true);
    }

    public void onNetworkChanged(Network n) { }

    public Site getGroup() { return null; }

    public void attachTo(Network n)
    {
        if (n != null) n.addScene(this, true);
    }

    /**
     * A schedule without an id gets the lowest one its network has free, then joins it.
     */
    public void bumpVersion()
    {
        Network n = network;
        if (n == null) return;
        if (sceneId == 0) {
            // With scenes 1, 2 and 4 present, the loop stops at 3.
            int id = 1;
            while (n.findScene(id) != null) id++;
            sceneId = id;
        }
        attachTo(n);
    }

    public void removeFromFixtures()
    {
        if (network != null) network.removeScene(this, true);
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("sceneID", sceneId);
            json.put("sortOrder", sortOrder);
            json.put("index", sceneIndex);
            json.put("enabled", enabled);
            json.put("hidden", hidden);
            json.put("eventType", eventType.ordinal());
            if (onTime != null) json.put("onTime", onTime.toJson());
            if (offTime != null) json.put("offTime", offTime.toJson());
            json.put("delay", delay);
            json.put("interval", interval);
            json.put("revision", revision);
            // Tasks are written from a copy of the list.
            json.put("tasks", ConditionalSceneItem.toJsonArray(getTasks()));
        } catch (JSONException e) {
            CasaLog.error(this + " export: " + e, e);
        }
        return json;
    }

    /**
     * Task scenes are looked up in the network by id, so the network's scenes are read first.
     */
    public void fromJson(JSONObject json)
    {
        sceneId = json.optInt("sceneID");
        sortOrder = json.optInt("sortOrder");
        sceneIndex = json.optInt("index");
        enabled = json.optBoolean("enabled", true);
        hidden = json.optBoolean("hidden");
        // An eventType outside the range of VALUES throws an ArrayIndexOutOfBoundsException here.
        eventType = EventType.VALUES[json.optInt("eventType", 0)];
        onTime = ScheduleTime.fromJson(network.domain.casa, json.optJSONObject("onTime"));
        offTime = ScheduleTime.fromJson(network.domain.casa, json.optJSONObject("offTime"));
        delay = json.optInt("delay");
        // A missing interval or revision defaults to 1, the same as the constructor.
        interval = json.optInt("interval", 1);
        revision = json.optInt("revision", 1);
        List<ConditionalSceneItem> list = new ArrayList<>();
        ConditionalSceneItem.fromJsonArray(network.domain.casa, list, json.optJSONArray("tasks"), SceneType.SceneTypeRegular, null);
        // Each task is attached to this scene's network before the list replaces the current
        // tasks.
        for (ConditionalSceneItem task : list) {
            task.attach(network);
        }
        setTasks(list);
    }

    @Override public String name() { return null; }
    @Override public String getLabel() { return null; }
    @Override public Bitmap getIcon() { return null; }
    @Override public int getType() { return 0; }
    public Site getSite() { return null; }
    @Override public String getUnit() { return null; }

    public void setDelay(int ms)
    {
        // Negative delays are clamped, so -500 becomes 0.
        delay = Math.max(ms, 0);
    }

    public boolean addTask(ConditionalSceneItem task)
    {
        // At most one task per target scene, compared by identity; a duplicate is not added and
        // the method returns false.
        synchronized (tasks) {
            for (ConditionalSceneItem t : tasks) {
                if (t.scene == task.scene) {
                    return false;
                }
            }
            tasks.add(task);
        }
        return true;
    }

    public void removeTask(ConditionalSceneItem task)
    {
        if (task == null) return;
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    public List<ConditionalSceneItem> getTasks()
    {
        synchronized (tasks) {
            // Callers get a copy, so iterating it needs no lock and changing it does not affect
            // the scene.
            return new ArrayList<>(tasks);
        }
    }

    public void setTasks(Collection<ConditionalSceneItem> list)
    {
        synchronized (tasks) {
            tasks.clear();
            tasks.addAll(list);
        }
    }

    public final TriggerList buildRule()
    {
        TriggerList trigger = new TriggerList();
        // A disabled scene yields an empty trigger list.
        if (enabled) {
            ArrayList<Scene2> sc = new ArrayList<>();
            for (ConditionalSceneItem t : getTasks()) {
                Scene2 s = t.scene;
                if (s != null) sc.add(s);
            }
            Action onAction;
            Action offAction;
            if (interval == 1) {
                onAction = Action.forScenes(ActionType.ActionScenesOn, sc);
                offAction = Action.forScenes(ActionType.ActionScenesOff, sc);
            } else {
                onAction = Action.forScenes(ActionType.ActionScenesOnWithDuration, sc);
                onAction.interval = interval;
                offAction = Action.forScenes(ActionType.ActionScenesOffWithDuration, sc);
                offAction.interval = interval;
            }

            Trigger onTrigger = null;
            Trigger offTrigger = null;

            // Both times give two plain time triggers. An on time alone with a positive delay adds
            // an off trigger at onTime with an offset of -delay. An on time alone with no delay
            // gives only the on trigger. An off time alone gives only the off trigger, and neither
            // time gives no triggers.
            if (onTime != null && offTime != null) {
                onTrigger = Trigger.createSingle(Condition.withTime(onTime), onAction);
                offTrigger = Trigger.createSingle(Condition.withTime(offTime), offAction);
            } else if (onTime != null) {
                if (delay > 0) {
                    onTrigger = Trigger.createSingle(Condition.withTime(onTime), onAction);
                    Condition offCondition = new Condition(ConditionType.ConditionTimeWithOffsetEQ);
                    offCondition.time = onTime;
                    offCondition.offset = -delay;
                    offTrigger = Trigger.createSingle(offCondition, offAction);
                } else {
                    onTrigger = Trigger.createSingle(Condition.withTime(onTime), onAction);
                }
            } else if (offTime != null) {
                offTrigger = Trigger.createSingle(Condition.withTime(offTime), offAction);
            }

            if (onTrigger != null) trigger.addTrigger(onTrigger);
            if (offTrigger != null) trigger.addTrigger(offTrigger);
        }

        return trigger;
    }

    /**
     * Looks the scene up by id in this scene's network, so a task copied from another network maps
     * to the local scene with the same id, or to null.
     */
    public Scene2 findTask(Scene2 s)
    {
        Network n = network;
        if (s == null || n == null) return null;
        return n.findSceneById(s.sceneId);
    }

    public void copyFrom(Scene source)
    {
        // sceneId, revision, holiday and network are left unchanged, so the target keeps its own
        // identity.
        sortOrder = source.sortOrder;

        sceneIndex = source.sceneIndex;
        enabled = source.enabled;
        hidden = source.hidden;
        eventType = source.eventType;

        onTime = source.onTime != null ? source.onTime.copy() : null;
        offTime = source.offTime != null ? source.offTime.copy() : null;
        delay = source.delay;
        interval = source.interval;

        // The source list is read under its own lock before this one is taken, so the two locks
        // are never held at the same time.
        List<ConditionalSceneItem> sourceTasks = source.getTasks();
        synchronized (tasks) {
            tasks.clear();
            if (!sourceTasks.isEmpty()) {
                ArrayList<ConditionalSceneItem> list = new ArrayList<>();
                for (ConditionalSceneItem t : sourceTasks) {
                    Scene2 se = findTask(t.scene);
                    // Tasks whose scene has no match in this network are dropped.
                    if (se != null) {
                        ConditionalSceneItem copy = t.copy();
                        copy.scene = se;
                        list.add(copy);
                    }
                }
                tasks.addAll(list);
            }
        }
    }

    public void updateFrom(Scene s)
    {
        // sortOrder and sceneIndex are not compared, so a source that differs only in those fields
        // copies nothing.
        boolean differs = (eventType != s.eventType ||
                enabled != s.enabled ||
                hidden != s.hidden ||
                delay != s.delay ||
                interval != s.interval ||
                !Objects.equals(onTime, s.onTime) ||
                !Objects.equals(offTime, s.offTime) ||
                !Utils.sameItems(getTasks(), s.getTasks(), false));

        if (differs) {
            CasaLog.info(this + " updateFrom " + s);
            copyFrom(s);

            revision++;
            if (revision >= 2000) {
                network.onRevisionOverflow();
            }

            network.notifyChanged();
        }
    }
}

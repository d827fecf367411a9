/*
 * One weighted set of conditional-scene items with a cached ScheduleTime. The constructor sets
 * weight 10, an empty item list, a fresh ScheduleTime and a root ConditionalSceneItem of
 * conditional type that points back to this set. Access to the item list is synchronized on the
 * list itself: getConditions returns a snapshot copy and setConditions replaces the contents in
 * place. copyAll builds new sets holding copies of the cache and items. equals compares cache,
 * weight and items, but not the root item.
 */
package app.model;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import app.util.Utils;

public class SceneCondition {

    public ScheduleTime cache;

    public int weight;

    public final Casa casa;

    public final ConditionalSceneItem rootCondition;

    public final List<ConditionalSceneItem> conditions;

    public SceneCondition(Casa casa) {
        this.casa = casa;
        conditions = new ArrayList<>();
        cache = new ScheduleTime(casa);
        weight = 10;
        rootCondition = new ConditionalSceneItem(casa, null);
        rootCondition.condition = this;
        rootCondition.sceneType = SceneType.SceneTypeConditional;
    }

    public static List<SceneCondition> copyAll(Iterable<SceneCondition> old) {
        ArrayList<SceneCondition> copies = new ArrayList<>();

        for (SceneCondition condition : old) {
            SceneCondition cond = new SceneCondition(condition.casa);
            // Each copy keeps the new root made by its constructor rather than the source's root.
            cond.cache = condition.cache.copy();
            cond.weight = condition.weight;

            List<ConditionalSceneItem> oldConditions = condition.getConditions();
            cond.setConditions(ConditionalSceneItem.copyAll(oldConditions));
            copies.add(cond);
        }
        return copies;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SceneCondition)) {
            return false;
        }

        SceneCondition cond = (SceneCondition)obj;

        return ((Objects.equals(cache, cond.cache))
                && (weight == cond.weight)
                && Utils.sameItems(conditions, cond.conditions, true));
    }

    public List<ConditionalSceneItem> getConditions() {
        synchronized (this.conditions) {
            // A copy is returned so that callers can iterate it while setConditions replaces the
            // list.
            return new ArrayList<>(this.conditions);
        }
    }

    /**
     * The list object itself never changes, only its contents, so any lock held on it stays valid.
     */
    public void setConditions(Collection<ConditionalSceneItem> newConditions) {
        synchronized (this.conditions) {
            this.conditions.clear();
            if (!newConditions.isEmpty()) {
                this.conditions.addAll(newConditions);
            }
        }
    }

    @Override
    public String toString() {
        return "SceneCondition: ";
    }
}

/*
 * A condition with an ordered list of distinct, non-null actions, built through the two factory
 * methods; the actions list doubles as the lock that guards it, which the export code also takes.
 */
package app.model;

import app.log.format.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class Trigger {
    public Condition condition;
    public final List<Action> actions = new ArrayList<>();

    public static Trigger create(Condition condition, Collection<Action> actions) {
        Trigger trigger = new Trigger();
        trigger.condition = condition;
        synchronized (trigger.actions) {
            trigger.actions.clear();
        }
        if (!actions.isEmpty()) {
            Iterator<Action> iterator = actions.iterator();

            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                Action action = iterator.next();
                synchronized (trigger.actions) {
                    // Skips nulls and repeats by equals, keeping first occurrences: [a, null, b,
                    // a] becomes [a, b].
                    if (action != null && !trigger.actions.contains(action)) {
                        trigger.actions.add(action);
                    }
                }
            }
        }

        return trigger;
    }

    public static Trigger createSingle(Condition condition, Action action) {
        ArrayList<Action> actions = new ArrayList<>();
        // A null action is dropped by create, leaving a trigger with no actions.
        actions.add(action);
        return create(condition, actions);
    }

    @Override
    public String toString() {
        return LogMessages.newBuilder("Trigger: condition=").append(this.condition)
                .append(", actions=").append(this.actions)
                .toString();
    }
}

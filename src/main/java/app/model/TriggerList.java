/*
 * Holds triggers and serializes them: a count byte, then for each trigger a length-prefixed
 * condition section followed by a length-prefixed action section.
 */
package app.model;

import app.util.ByteWriter;
import app.util.CasaLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TriggerList {
    public final List<Trigger> triggers = new ArrayList<>();

    public void addTrigger(Trigger trigger) {
        this.triggers.add(trigger);
    }

    public void export(ByteWriter writer) throws IOException {
        writer.writeByte(this.triggers.size());
        Iterator<Trigger> iterator = this.triggers.iterator();

        while (true)
        {
            while (iterator.hasNext()) {
                Trigger trigger = iterator.next();

                try {
                    // each section is prefixed by a length byte that is patched once the section is written
                    int lengthPos = writer.getCount();
                    writer.writeByte(0);
                    trigger.condition.write(writer);
                    // Length counts only the bytes written after the placeholder: placeholder at
                    // 5, condition writes 3 bytes, count becomes 9, so 9 - 5 - 1 = 3 is stored at
                    // 5.
                    writer.putByte(writer.getCount() - lengthPos - 1, lengthPos);
                    lengthPos = writer.getCount();
                    writer.writeByte(0);
                    List<Action> actions = new ArrayList<>();
                    // Copies the actions under their lock so that writing proceeds on a snapshot
                    // without holding the lock.
                    synchronized (trigger.actions) {
                        actions.addAll(trigger.actions);
                    }
                    Iterator<Action> actionIterator = actions.iterator();
                    while (actionIterator.hasNext()) {
                        Action action = actionIterator.next();
                        action.write(writer);
                    }
                    writer.putByte(writer.getCount() - lengthPos - 1, lengthPos);
                } catch (IOException e) {
                    // Logs the failing trigger, then rethrows to the caller.
                    CasaLog.error(trigger + " export: " + e, e);
                    throw e;
                }
            }
            return;
        }
    }
}

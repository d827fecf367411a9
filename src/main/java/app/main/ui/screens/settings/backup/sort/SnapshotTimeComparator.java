/*
 * Sorts Snapshot objects newest first: Long.compare takes the second argument's timestamp first,
 * so timestamps 200 and 100 give -1 and 200 comes earlier.
 */
package app.main.ui.screens.settings.backup.sort;

import h.a.i.h.b.a.sort.model.Snapshot;

import java.util.Comparator;

public final class SnapshotTimeComparator implements Comparator {
    public static final SnapshotTimeComparator INSTANCE = new SnapshotTimeComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Snapshot snapshot = (Snapshot) obj;
        return Long.compare(((Snapshot) obj2).timestamp, snapshot.timestamp);
    }
}

/*
 * Named entry for a snapshot or backup, with a type, kind, path, hash, timestamp, and a Callback
 * that receives the selected snapshot and its view. The short constructor builds a placeholder
 * with type -1, null fields and timestamp 0. Under SnapshotTimeComparator, such a placeholder
 * sorts after every entry with a positive timestamp.
 */
package h.a.i.h.b.a.sort.model;

import android.view.View;

public class Snapshot extends Named {

    public final int type;
    public final Kind kind;
    public final String path;
    public final String hash;
    public final long timestamp;
    public final Callback callback;

    /**
     * Placeholder form that carries only a name and a callback.
     */
    public Snapshot(String name, Callback cb) {
        super(name);

        this.type = -1;

        this.kind = null;

        this.path = null;

        this.hash = null;

        this.timestamp = 0L;

        this.callback = cb;
    }

    public Snapshot(int type, Kind kind, String name, String path, String hash, long timestamp, Callback callback) {
        super(name);

        this.type = type;

        this.kind = kind;

        this.path = path;

        this.hash = hash;

        this.timestamp = timestamp;

        this.callback = callback;
    }

    public enum Kind {

        SNAPSHOT,
        BACKUP;

        /**
         * Caches values() once, because each values() call returns a new array copy.
         */
        public static final Kind[] VALUES = values();

    }

    public interface Callback {

        void onSelected(Snapshot snapshot, View view);
    }
}

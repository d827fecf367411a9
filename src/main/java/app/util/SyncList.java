package app.util;

import java.util.Vector;

/**
 * A list whose every access holds the list's own lock, the lock callers also take around loops.
 */
public class SyncList<E> extends Vector<E> {
}

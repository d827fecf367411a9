/*
 * Orders SceneMember objects by ascending index of their unit, computed by subtracting one unit
 * index from the other.
 */
package app.ble.auth;

import app.model.SceneMember;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
    public static final EntryComparator instance = new EntryComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        return ((SceneMember) obj).unit.index - ((SceneMember) obj2).unit.index;
    }
}

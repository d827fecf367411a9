/*
 * Stateless Comparator that orders Device objects by descending rank, shared through one instance.
 */
package app.ble.gateway.core;

import app.core.Device;

import java.util.Comparator;

public final class ConnectorComparator implements Comparator {

    public static final ConnectorComparator INSTANCE = new ConnectorComparator();

    // descending order of rank
    public final int compare(Object o1, Object o2) {
        Device first = (Device)o1;
        Device second = (Device)o2;
        // Ranks 3 and 7 give 7 - 3 = 4, so the rank-7 device sorts first.
        return second.getRank() - first.getRank();
    }
}

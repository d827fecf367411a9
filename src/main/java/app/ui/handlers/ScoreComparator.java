/*
 * Orders devices by signal, strongest first, through a single shared instance.
 */
package app.ui.handlers;

import app.core.Device;

import java.util.Comparator;

public final class ScoreComparator implements Comparator {
    public static final ScoreComparator instance = new ScoreComparator();

    @Override // Comparator
    public final int compare(Object object1, Object object2) {
        Device  device1 = (Device)object1;
        Device  device2 = (Device)object2;
        

        float s1 = device1.getSignal();
        float s2 = device2.getSignal();
        // The order is reversed by subtracting s1 from s2: signals 5 and 2 give -3, so the
        // stronger device sorts first.
        float f  = s2 - s1;

        // The difference is reduced to its sign, so tiny float gaps still give -1 or 1 and never
        // round to 0.
        return f < 0 ? -1 : f > 0 ? 1 : 0;
    }

}

/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): holds its tracking id only.
 */
package com.google.android.gms.analytics;

public class Tracker {
    public final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}

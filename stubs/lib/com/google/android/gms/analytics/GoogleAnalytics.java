/*
 * Stand-in for Google Analytics (play-services-analytics-impl is not served): keeps the app's
 * calls working and reports nothing.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean autoActivityReports;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void enableAutoActivityReports(Application application) {
        autoActivityReports = true;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

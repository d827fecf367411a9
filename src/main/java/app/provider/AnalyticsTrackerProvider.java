/*
 * Creates a Google Analytics tracker for the application, turning on automatic activity reports
 * before handing out the tracker.
 */
package app.provider;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;

import veldenia.ambi.CasaApplication;

import javax.inject.Provider;

public final class AnalyticsTrackerProvider implements Provider {
  public final Provider<CasaApplication> applicationProvider;

  public AnalyticsTrackerProvider(Provider<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    Application application = applicationProvider.get();
    Context applicationContext = application.getApplicationContext();
    // The shared Analytics instance is taken from the application context rather than from an
    // activity.
    GoogleAnalytics analytics = GoogleAnalytics.getInstance(applicationContext);
    // Register the activity lifecycle callbacks only once
    analytics.enableAutoActivityReports(application);
    // Each call returns a newly created tracker for the given tracking id string.
    return analytics.newTracker("YOUR_TRACKING_ID");
  }
}

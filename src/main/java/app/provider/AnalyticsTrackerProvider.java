package app.provider;

import android.app.Application;
import android.content.Context;

import veldenia.ambi.CasaApplication;

import java.util.List;

public final class AnalyticsTrackerProvider implements k.a.a {
  public final k.a.a<CasaApplication> applicationProvider;

  public AnalyticsTrackerProvider(k.a.a<CasaApplication> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get() {
    Application application = applicationProvider.get();
    Context applicationContext = application.getApplicationContext();
    List<Runnable> runnables = i.b.a.c.b.b.j;
    i.b.a.c.b.b analytics = i.b.a.c.j.h.l_2.b(applicationContext).f();
    // Register the activity lifecycle callbacks only once
    if (!analytics.h) {
      application.registerActivityLifecycleCallbacks(analytics.new b_2());
      analytics.h = true;
    }
    // Creating the tracker and calling G() both happen while holding the analytics object's lock.
    synchronized (analytics) {
      i.b.a.c.j.h.j_2 tracker = new i.b.a.c.b.c(analytics.d, "YOUR_TRACKING_ID");
      tracker.G();
      return tracker;
    }
  }
}

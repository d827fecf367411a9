package app.cloud;

import android.os.Build;

import veldenia.ambi.ui.Casa;

/**
 * What the app tells the cloud about itself, and whether fixture pictures stay cached.
 */
public class AppInfo {
    public final String version;
    public boolean cacheEnabled = true;

    public AppInfo(Casa casa) {
        this.version = casa.getVersionName();
    }

    public String userAgent() {
        return "Casa/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}

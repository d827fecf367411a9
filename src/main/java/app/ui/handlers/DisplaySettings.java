package app.ui.handlers;

import android.content.SharedPreferences;

import veldenia.ambi.ui.Casa;

/**
 * The display options of the app, kept in the app's preferences: the extra info ribbon on units
 * and scenes, and the view mode.
 */
public class DisplaySettings {
    public final Casa casa;

    public DisplaySettings(Casa casa) {
        this.casa = casa;
    }

    public SharedPreferences preferences() {
        return casa.ui.preferences;
    }

    public boolean showsExtendedInfo() {
        return preferences().getBoolean("extendedInfo", false);
    }

    public void setExtendedInfo(boolean shown) {
        preferences().edit().putBoolean("extendedInfo", shown).apply();
    }

    public boolean extendedInfoOnUnitsOnly() {
        return preferences().getBoolean("extendedInfoUnitsOnly", false);
    }

    public void setExtendedInfoOnUnitsOnly(boolean unitsOnly) {
        preferences().edit().putBoolean("extendedInfoUnitsOnly", unitsOnly).apply();
    }

    public int getViewMode() {
        return preferences().getInt("viewMode", 0);
    }

    public void setViewMode(int mode) {
        preferences().edit().putInt("viewMode", mode).apply();
    }
}

/*
 * Forces the action bar to show its tabs separately rather than embedded, then marks the page's
 * tabs as configured and refreshes the page.
 */
package app.ui.handlers;

import android.app.ActionBar;

import app.util.Utils;

import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

import java.lang.reflect.Method;
import java.util.Objects;

public final class EmbeddedTabsEnabler implements Runnable {
    public final TabbedPage activityState;
    
    public EmbeddedTabsEnabler(TabbedPage activityState) {
        this.activityState = activityState;
    }

    @Override
    public final void run() {
        TabbedPage activityState = this.activityState;
        Objects.requireNonNull(activityState);

        ActionBar actionBar = Casa.instance.getActionBar();
        String title = UI.title;
        try {
            // getDeclaredMethod finds only methods declared on the runtime class itself; if the
            // method is absent, the exception is logged and the steps after it still run.
            Method method = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", Boolean.TYPE);
            
            method.setAccessible(true);
            method.invoke(actionBar, Boolean.valueOf(false));
            
        } catch (Exception e) {
            i.a.a.a.a.o("Error marking actionbar embedded throws ", e, e);
        }

        // Set even when the reflective call failed.
        activityState.tabsConfigured = true;

        Utils.refreshPage(activityState);
    }
}

/*
 * Waits 100 ms on the thread that runs it, then posts ConfigChangeRunnable2 for the same page to
 * the UI thread.
 */
package app.ui.handlers;

import app.util.CasaLog;
import veldenia.ambi.ui.Casa;

public final class ConfigChangeRunnable implements Runnable {
    public final PhotoEditPage owner;

    @Override // Runnable
    public final void run() {
        PhotoEditPage owner = this.owner;

        // An interrupted sleep is logged but not rethrown, so the UI-thread work is still posted,
        // only sooner.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            String  message = owner + "onConfigurationChanged sleep: " + e;
            CasaLog.error(message, e);
        }
        
        Runnable runnable = new ConfigChangeRunnable2(owner);
        Casa.instance.runOnUiThread(runnable);

    }

    public ConfigChangeRunnable(PhotoEditPage owner) {
        this.owner = owner;
    }

}

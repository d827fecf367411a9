/*
 * Handles a configuration change on a PhotoEditPage by dropping the current photo view, clearing
 * the selected item and rebuilding the views through setupViews.
 */
package app.ui.handlers;

import java.util.Objects;

import app.util.CasaLog;

public final class ConfigChangeRunnable2 implements Runnable {
    public final PhotoEditPage owner;

    public ConfigChangeRunnable2(PhotoEditPage page) {
        this.owner = page;
    }

    public final void run() {
        PhotoEditPage page = this.owner;
        Objects.requireNonNull(page);
        CasaLog.info(page + "onConfigurationChanged");
        StateHolder pv = page.photoView;
        if (pv != null) {
            // The saved state is read before release() runs, so it is taken while the view is
            // still live and kept in pendingRestore.
            page.pendingRestore = pv.savedState;
            pv.release();
            page.photoView = null;
        }
        page.selectedItem = null;
        page.setupViews();
    }
}

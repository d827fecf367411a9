/*
 * Refreshes a timed page by reloading its data, then updating the list and the toolbar, but only
 * while the page is active and the activity is not finishing.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

public final class PageRefreshTask2 implements Runnable {
    public final TimedRefreshPage page;

    public PageRefreshTask2(TimedRefreshPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        if(this.page.isActive() && !Casa.instance.isFinishing()) {
            this.page.reloadData();
            this.page.updateList();
            this.page.updateToolbar(false);
        }
    }
}

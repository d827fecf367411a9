/*
 * Saves the site's networks when a site is set, then redraws the unit edit page with its own
 * network and site and invalidates it.
 */
package app.ui.handlers;

public final class PageRefreshRunnable2
implements Runnable {
    public final UnitEditPage page;

    public PageRefreshRunnable2(UnitEditPage pageHost) {
        this.page = pageHost;
    }

    @Override
    public final void run() {
        UnitEditPage pageHost = this.page;
        if (pageHost.site != null) {
            pageHost.site.saveNetworks();
        }
        pageHost.showContent(pageHost.network, pageHost.site, null);
        pageHost.invalidatePage();
    }
}

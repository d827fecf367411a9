/*
 * Runs the page's refresh, so it can be used wherever a Runnable is expected.
 */
package app.ui.handlers;

public final class PageRefresher implements Runnable {
    public final ExtendedUpgradePage page;

    public PageRefresher(ExtendedUpgradePage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        page.refresh();
    }

}

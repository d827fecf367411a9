/*
 * Runnable that calls refresh on the RefreshPage it holds, so a refresh can be posted to run
 * later.
 */
package app.ui.handlers;

public final class RefreshRunnable
implements Runnable {
    public final RefreshPage owner;

    public RefreshRunnable(RefreshPage refreshPage) {
        this.owner = refreshPage;
    }

    @Override
    public final void run() {
        RefreshPage refreshPage = this.owner;
        refreshPage.refresh();
    }
}

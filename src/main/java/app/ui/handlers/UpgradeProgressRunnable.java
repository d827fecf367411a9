package app.ui.handlers;

/**
 * One unit's update ended: the page shows the count and goes on with the next unit.
 */
public final class UpgradeProgressRunnable implements Runnable {
    public final ExtendedUpgradePage page;

    public UpgradeProgressRunnable(ExtendedUpgradePage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        page.refresh();
        page.upgradeNext();
    }
}

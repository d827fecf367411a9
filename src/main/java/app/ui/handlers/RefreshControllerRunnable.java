package app.ui.handlers;

import app.util.Utils;

/**
 * Shows the controller page again, on the UI thread.
 */
public final class RefreshControllerRunnable implements Runnable {
    public final ControllerPage page;

    public RefreshControllerRunnable(ControllerPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        Utils.refreshPage(page);
    }
}

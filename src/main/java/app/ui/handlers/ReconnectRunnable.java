/*
 * Navigates from the unpair page back to its parent page, but only when the page is not paused and
 * reports that it can reconnect.
 */
package app.ui.handlers;

import app.util.Utils;
import veldenia.ambi.ui.Casa;

public final class ReconnectRunnable implements Runnable {
    public final UnpairPage page;

    public ReconnectRunnable(UnpairPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        if (!page.paused && page.canReconnect()) {
            Utils.navigate(Casa.instance, page.parentPage, page);
        }
    }
}

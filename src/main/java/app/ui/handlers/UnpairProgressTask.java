package app.ui.handlers;

import java.util.TimerTask;

import veldenia.ambi.ui.Casa;

/**
 * Timer tick of the unpair progress bar, run on the UI thread.
 */
public final class UnpairProgressTask extends TimerTask {
    public final UnpairPage page;

    public UnpairProgressTask(UnpairPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        Casa.instance.runOnUiThread(page);
    }
}

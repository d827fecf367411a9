/*
 * Sleeps on the calling thread for 100 ms, then posts a DelayedUiRunnable for the same
 * MainFragment to the UI thread.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;

/*
 * Waits briefly, then continues on the UI thread.
 */
public final class DelayedPageRunnable implements Runnable {
    public final MainFragment task;

    public DelayedPageRunnable(MainFragment task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {}
        Casa.app.runOnUiThread(new DelayedUiRunnable(task));
    }
}

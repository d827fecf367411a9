/*
 * Runnable that calls a BasePage's click listener with a null view, but only on its second run.
 * The first run marks itself posted and queues itself on the UI thread through Casa.instance.
 */
package app.ui.handlers;

import android.view.View;

import veldenia.ambi.ui.Casa;

import java.util.Objects;

public class OneShotClickRunnable implements Runnable {
    public boolean posted;
    public final BasePage target;

    public OneShotClickRunnable(BasePage target) {
        this.target = target;
    }

    @Override
    public void run() {
        // posted is never reset, so every run after the first calls the listener directly.
        if (posted) {
            View.OnClickListener listener = this.target.clickListener;
            // A page with no listener makes the run do nothing.
            if (listener != null)
                listener.onClick(null);
        } else {
            // First run only re-posts itself to the UI thread
            posted = true;
            Objects.requireNonNull(this.target);
            Casa.instance.runOnUiThread(this);
        }
    }
}

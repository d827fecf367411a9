/*
 * Sets the overlay's single banner view to the message, attaches it to a container if it is not
 * attached yet, and then has the overlay show it.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import veldenia.tridonic.R;

/**
 * Puts the message in the sync banner and shows the banner over the page.
 */
public final class ShowMessageRunnable implements Runnable {
    public final SyncFeedbackOverlay overlay;
    public final CharSequence message;

    public ShowMessageRunnable(SyncFeedbackOverlay overlay, CharSequence message) {
        this.overlay = overlay;
        this.message = message;
    }

    @Override
    public final void run() {
        View view = overlay.feedbackView;
        ((TextView) view.findViewById(R.id.sync_label)).setText(message);
        // The banner view is reused, and adding a view that already has a parent would throw, so
        // it is attached only once.
        if (view.getParent() == null) {
            ViewGroup container = overlay.findContainer(false);
            if (container != null) {
                container.addView(view);
            }
        }
        overlay.showFeedback(view, true, 0);
    }
}

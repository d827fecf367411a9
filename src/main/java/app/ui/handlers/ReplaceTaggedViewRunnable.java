package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;

public final class ReplaceTaggedViewRunnable implements Runnable {
    public final ViewGroup container;
    public final View child;

    public ReplaceTaggedViewRunnable(ViewGroup container, View child) {
        this.container = container;
        this.child = child;
    }

    public final void run() {
        View viewWithTag;
        ViewGroup group = this.container;
        View newChild = this.child;
        // findViewWithTag returns only the first match, so the loop repeats until every
        // UnitEditPage-tagged view is gone.
        while ((viewWithTag = group.findViewWithTag(UnitEditPage.class)) != null) {
            group.removeView(viewWithTag);
        }
        // Index 0 puts the new child beneath any remaining siblings.
        group.addView(newChild, 0);
    }
}

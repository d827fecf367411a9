/*
 * Runnable that puts the stored view into its parent, but only when the animator's duration is
 * above zero. With zero or less it does nothing.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;

public final class ShowViewRunnable
implements Runnable {
    public final Animator2 animator;
    public final ViewGroup parent;
    public final View view;

    public ShowViewRunnable(Animator2 animator, ViewGroup viewGroup, View view) {
        this.animator = animator;
        this.parent = viewGroup;
        this.view = view;
    }

    @Override
    public final void run() {
        Animator2 animator = this.animator;
        ViewGroup viewGroup = this.parent;
        View view = this.view;
        if (animator.duration > 0L) {
            viewGroup.addView(view, 0);
            // Adding at index 0 places the view first in drawing order. bringToFront then moves it
            // to the end so it draws above its siblings.
            view.bringToFront();
        }
    }
}

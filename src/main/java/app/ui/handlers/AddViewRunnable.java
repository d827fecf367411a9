/*
 * Inserts the stored child view into the stored parent at index 0 when run, so it goes in front of
 * any existing children.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;

public final class AddViewRunnable implements Runnable {
    public final ViewGroup parent;
    public final View child;

    public AddViewRunnable(ViewGroup viewGroup, View view) {
        this.parent = viewGroup;
        this.child = view;
    }

    @Override
    public final void run() {
        parent.addView(child, 0);
    }
}

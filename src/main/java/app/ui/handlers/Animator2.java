/*
 * Fades a view in or out by reusing an ObjectAnimator kept in the view's tag, so the tag must hold
 * one. animateVisibility picks a container, sets the animator's float range and attaches an end
 * listener. For a fade-in it adds the view to the container and starts the animator on the
 * container's first layout pass through StartOnLayoutListener. A fade-out starts at once, and when
 * it ends or is cancelled the view is removed from its parent. lastToggleTime holds the wall-clock
 * time a fade-in finished and goes back to 0 after a fade-out.
 */
package app.ui.handlers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import veldenia.ambi.ui.Casa;

public class Animator2 {
    public final Casa activity;
    public long lastToggleTime;
    /**
     * The length of a fade in ms, 0 for none; ShowViewRunnable adds its view only with a fade.
     */
    public long duration;

    public Animator2(Casa activity) {
        this.activity = activity;
    }

    /**
     * True selects the window's root view, so the view can cover the whole window; false selects
     * the page content root from BasePage.
     */
    public final ViewGroup findContainer(boolean rootView) {
        return rootView ? (ViewGroup) activity.getWindow().getDecorView().getRootView() : BasePage.getContentRoot(activity);
    }

    public synchronized void animateVisibility(final View view, final boolean visible, boolean rootView) {
        if (activity.isClosing() || activity.getWindow() == null)
            return;
        ObjectAnimator animator = (ObjectAnimator) view.getTag();
        // Cancelling fires onAnimationCancel on listeners already attached, which runs their end
        // handling before the new range is set.
        if (animator.isRunning())
            animator.cancel();
        if (visible) {
            animator.setFloatValues(0F, 1F);
        } else {
            animator.setFloatValues(1F, 0F);
        }
        final ViewGroup container = findContainer(rootView);
        // A missing container stops the call after the range has been set, so the animator is left
        // neither started nor attached to a listener.
        if (container == null)
            return;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (visible)
                    lastToggleTime = System.currentTimeMillis();
                else {
                    ViewManager viewManager = (ViewManager)view.getParent();
                    if (viewManager != null)
                        viewManager.removeView(view);
                    // The listener detaches itself only after a fade-out. A later call adds a
                    // fresh one, so listeners are not stacked across hides.
                    animator.removeListener(this);
                    lastToggleTime = 0L;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled fade is handled like a finished one, so a cancelled fade-out still
                // removes the view.
                onAnimationEnd(animator);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        if (visible) {
            // The listener is registered before addView, so the layout pass that the addition
            // triggers is what starts the fade.
            container.addOnLayoutChangeListener(new StartOnLayoutListener(animator, container, view));
            // The view is detached first because a ViewGroup refuses to add a child that already
            // has a parent.
            if (view.getParent() != null)
                ((ViewManager)view.getParent()).removeView(view);
            container.addView(view, 0);
            view.bringToFront();
        } else {
            animator.start();
        }
    }

    /**
     * Starts the animator on the first layout callback and unregisters itself on the second. Each
     * callback raises the target again, so later layouts cannot bury it.
     */
    public static final class StartOnLayoutListener implements View.OnLayoutChangeListener {
        public final ObjectAnimator animator;
        public final ViewGroup container;
        public final View target;
        public boolean firstLayout;

        public StartOnLayoutListener(ObjectAnimator animator, ViewGroup container, View view) {
            this.animator = animator;
            this.container = container;
            target = view;
            firstLayout = true;
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (firstLayout) {
                firstLayout = false;
                animator.start();
            } else
                container.removeOnLayoutChangeListener(this);
            target.bringToFront();
        }
    }
}

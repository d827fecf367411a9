/*
 * Touch listener that passes every event to a TouchDispatcher, along with the dispatcher's own
 * touchView in place of the view the event arrived on.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

public final class ForwardTouchListener implements View.OnTouchListener {
    public final TouchDispatcher handler;

    public ForwardTouchListener(TouchDispatcher dispatcher) {
        this.handler = dispatcher;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        TouchDispatcher dispatcher = this.handler;
        dispatcher.onTouch(dispatcher.touchView, event);
        // Returning true marks each event as consumed, so the view's own touch handling is
        // skipped.
        return true;
    }
}

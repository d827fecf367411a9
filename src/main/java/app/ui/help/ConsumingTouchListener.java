/*
 * Touch listener that reports every event as handled, so the view it is set on never runs its own
 * touch handling.
 */
package app.ui.help;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumingTouchListener implements View.OnTouchListener {
    /**
     * The listener holds no state, so one shared instance can serve every view.
     */
    public static final ConsumingTouchListener INSTANCE = new ConsumingTouchListener();

    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}

/*
 * Lets touches on a covering view reach the scene tile buttons beneath it. On a finger-down event,
 * while click-through is on and controls are visible, the first visible tile button whose screen
 * rectangle holds the touch point is clicked and the event is consumed.
 */
package app.ui.handlers;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;

public final class ClickThroughTouchListener implements View.OnTouchListener {

    public final SceneGridFragment container;
    public ClickThroughTouchListener(SceneGridFragment container) {
        this.container = container;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        SceneGridFragment container = this.container;

        // Reset on every touch, whatever the outcome.
        container.pressedIndex = -1;

        if (container.clickThroughEnabled && Casa.instance.ui.isControlVisible() && event.getAction() == 0) {
            Rect hitRect = new Rect();
            int touchX = (int) event.getRawX();
            // Raw screen coordinates, matching the global rectangles compared below.
            int touchY = (int) event.getRawY();
            view.getGlobalVisibleRect(hitRect);

            // Forward the touch to the first visible tile button under the finger
            for (SceneTile tile : (ArrayList<SceneTile>) container.getTiles()) {
                View button = tile.button;
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    button.getGlobalVisibleRect(hitRect);
                    if (hitRect.contains(touchX, touchY)) {
                        tile.onClick(button);
                        return true;
                    }
                }
            }
        }

        // Returning false lets the view handle the touch normally.
        return false;
    }

}

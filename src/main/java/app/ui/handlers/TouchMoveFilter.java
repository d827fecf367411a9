/*
 * A shared touch listener that consumes move events and lets every other action pass, so the
 * view's own handling never sees moves.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

public final class TouchMoveFilter implements View.OnTouchListener
{
    public static final TouchMoveFilter INSTANCE = new TouchMoveFilter();

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }


}

/*
 * After each layout of a label, this shrinks the text by one pixel while it spans more than two
 * lines and is above 8 px, and detaches itself once either condition stops holding. For example,
 * 12 px text on three lines becomes 11 px and is checked again on the next layout.
 */
package app.ui.handlers;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a cell's name after a layout until it fits on two lines, down to 8 px.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final TouchDispatcher dispatcher;

    public LayoutChangeListener(TouchDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        TextView label = (TextView) view;
        if (label.getLayout() != null && label.getLineCount() > 2 && label.getTextSize() > 8) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize() - 1);
        } else {
            label.removeOnLayoutChangeListener(this);
        }
    }
}

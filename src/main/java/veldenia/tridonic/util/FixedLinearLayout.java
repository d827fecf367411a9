package veldenia.tridonic.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.LinearLayout;

import app.ui.handlers.ItemDragListener;

/**
 * LinearLayout that hands drag events to the drag handler in its tag while it is detached from a window
 */
public class FixedLinearLayout extends LinearLayout
{

    public FixedLinearLayout(Context aContext)
    {
        super(aContext);
    }

    public FixedLinearLayout(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);
    }

    public FixedLinearLayout(Context aContext, AttributeSet aAttrs, int aDefStyle)
    {
        super(aContext, aAttrs, aDefStyle);
    }

    /**
     * While attached, children get the event through the normal dispatch. While detached, the
     * handler in the tag receives this layout as its view, and any other tag, including none,
     * refuses the event.
     */
    @Override
    public boolean dispatchDragEvent(DragEvent aEvent) {
        // While detached, skip the default dispatch and let the tag's handler decide
        if(!isAttachedToWindow())
        {
            if(getTag() instanceof ItemDragListener)
                return ((ItemDragListener)getTag()).onDrag(this, aEvent);
            else
                return false;
        }
        else
            return super.dispatchDragEvent(aEvent);
    }
}

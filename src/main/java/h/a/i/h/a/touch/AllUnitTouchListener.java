/*
 * Touch listener for an AllUnitRenderer's view that passes each event, with the renderer's view
 * holder, to the DragHelper's startDrag. That method starts a drag only on ACTION_DOWN outside
 * normal view mode.
 */
package h.a.i.h.a.touch;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.ui.main.devices.renderer.AllUnitRenderer;

import app.core.view.list.renderer.RendererBase;
import h.a.i.h.a.drag.DragHelper;
import h.a.i.h.a.tree.Node;

public final class AllUnitTouchListener implements View.OnTouchListener {

    public final AllUnitRenderer renderer;
    public final Node.Parent callback;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        RendererBase renderer = this.renderer;
        // The callback must be a DragHelper, or the cast below throws ClassCastException.
        Node.Parent callback = this.callback;
        RecyclerView.ViewHolder holder = renderer.viewHolder;
        ((DragHelper) callback).startDrag(holder, event);
        // Returning false leaves the event unconsumed, so the view still handles its usual clicks.
        return false;
    }

    public AllUnitTouchListener(AllUnitRenderer renderer, Node.Parent callback) {
        super();
        this.renderer = renderer;
        this.callback = callback;
    }
}

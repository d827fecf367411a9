package h.a.i.h.a.drag;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.ui.main.devices.view.DeviceRootFragment;

import f.r.c.n;

import app.ui.handlers.UnitViewMode;
import h.a.i.h.a.tree.Node;

public class DragHelper implements Node.Parent {

    public final DeviceRootFragment fragment;

    public void startDrag(RecyclerView.ViewHolder viewHolder, MotionEvent event) {
        // Only a first touch down counts, and only when the unit view mode is not normal. Every
        // other event is ignored.
        if (fragment.unitViewMode != UnitViewMode.UnitViewModeNormal && event.getActionMasked() == MotionEvent.ACTION_DOWN){
            n helper= fragment.itemTouchHelper;
            // The log text ties these bits to dragging being enabled. If none is set, no drag
            // starts.
            if ((helper.m.d(helper.r, viewHolder) & 0xff0000) == 0 ) {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
                return;
            }
            // The holder's view must sit directly in helper.r. Otherwise only an error is logged.
            if (viewHolder.itemView.getParent() == helper.r) {
                // The old tracker is recycled before a new one is obtained, so it goes back to the
                // pool.
                VelocityTracker velocityTracker = helper.t;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                helper.t = VelocityTracker.obtain();
                helper.i_3 = 0.0F;
                helper.h_3 = 0.0F;
                helper.q(viewHolder, 2);
            } else
                Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
        }
    }


    public DragHelper(DeviceRootFragment fragment) {

        this.fragment = fragment;
    }

}

package h.a.i.h.a.drag;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.ui.main.devices.view.DeviceRootFragment;

import app.ui.handlers.UnitViewMode;
import h.a.i.h.a.tree.Node;

public class DragHelper implements Node.Parent {

    public final DeviceRootFragment fragment;

    public void startDrag(RecyclerView.ViewHolder viewHolder, MotionEvent event) {
        // Only a first touch down counts, and only when the unit view mode is not normal. Every
        // other event is ignored.
        if (fragment.unitViewMode != UnitViewMode.UnitViewModeNormal && event.getActionMasked() == MotionEvent.ACTION_DOWN){
            // ItemTouchHelper logs and ignores the call when dragging is not enabled or the holder's
            // view is not a child of its RecyclerView.
            fragment.itemTouchHelper.startDrag(viewHolder);
        }
    }


    public DragHelper(DeviceRootFragment fragment) {

        this.fragment = fragment;
    }

}

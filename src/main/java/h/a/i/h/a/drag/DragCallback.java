/*
 * Connects an ItemTouchHelper to the device fragment so that each drag step becomes a moveNode
 * call carrying adapter positions. Swiping is turned off, and drags do not start from a long
 * press, so they begin only when code calls startDrag on the helper.
 */
package h.a.i.h.a.drag;

import veldenia.ambi.ui.main.devices.view.DeviceRootFragment;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the fragment's tiles be dragged in any direction to reorder them; nothing is swiped.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    public final DeviceRootFragment fragment;


    public DragCallback(DeviceRootFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A swipe flag of 0 means onSwiped is never triggered.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The fragment is expected to reorder its data and notify the adapter. Returning true
        // tells ItemTouchHelper the move took place, so it keeps tracking from the new position.
        fragment.moveNode(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, drags start only through explicit startDrag calls, such as those
        // made by the unit touch listeners.
        return false;
    }
}

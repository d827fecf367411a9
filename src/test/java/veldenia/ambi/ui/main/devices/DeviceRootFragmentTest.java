/*
 * Builds networks in memory, puts DeviceRootFragment into the started activity's main container
 * through show, and reads the grid's view holders through renderer to find which renderer draws
 * each position. One test checks tile order for root units and a group, the group's inner grid,
 * and reordering nodes in edit mode; the other checks that a network without units gets the empty
 * page.
 */
package veldenia.ambi.ui.main.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Cell;
import app.model.CellType;
import app.model.Network;
import app.model.Unit;
import app.ui.handlers.UnitViewMode;
import h.a.i.h.a.tree.ListNode;
import h.a.i.h.a.tree.Node;
import h.a.i.h.a.tree.RootNode;
import veldenia.ambi.StartAppTest;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.devices.renderer.AllUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.ChildUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.EmptyViewRenderer;
import veldenia.ambi.ui.main.devices.renderer.GroupUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.NearbyUniRenderer;
import veldenia.ambi.ui.main.devices.renderer.SingleUnitRenderer;
import veldenia.ambi.ui.main.devices.view.DeviceRootFragment;
import veldenia.tridonic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device tile grid, made by the activity's fragment factory as the app restores it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRootFragmentTest {

    /**
     * The fragment comes from the activity's fragment factory, the same path as a restore, and its
     * network is set before commitNow, which moves it through its lifecycle at once.
     */
    private static DeviceRootFragment show(Casa casa, Network network) {
        DeviceRootFragment fragment = (DeviceRootFragment) casa.getSupportFragmentManager().getFragmentFactory()
                .instantiate(casa.getClassLoader(), DeviceRootFragment.class.getName());
        fragment.network = network;
        casa.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
        // Idling runs what was posted to the main looper, so the grid is laid out and its view
        // holders exist when the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
     * works only for tiles on screen after show.
     */
    private static Object renderer(RecyclerView grid, int position) {
        return ((app.core.view.list.CompositeAdapter.Holder) grid.findViewHolderForAdapterPosition(position)).renderer;
    }

    @Test
    public void tilesForAllNearbyUnitsAndGroupsAndDragInEditMode() {
        Casa casa = StartAppTest.start();
        Network network = new Network(casa.domain);
        Cell group = new Cell(network, CellType.CellTypeGroup);
        // Units 1 and 2 go straight under the root cell, units 3 and 4 into the group, which is
        // added to the root after both.
        for (int id = 1; id <= 4; id++) {
            Unit unit = new Unit(network, id);
            network.attachUnit(unit);
            Cell cell = new Cell(network, CellType.CellTypeUnit);
            cell.unit = unit;
            (id <= 2 ? network.rootCell : group).addChild(cell);
        }
        network.rootCell.addChild(group);
        DeviceRootFragment fragment = show(casa, network);
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.device_grid);

        // Five tiles: the all and nearby tiles at 0 and 1, units 1 and 2 at 2 and 3, the group at
        // 4.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertTrue(renderer(grid, 0) instanceof AllUnitRenderer);
        assertTrue(renderer(grid, 1) instanceof NearbyUniRenderer);
        assertTrue(renderer(grid, 2) instanceof SingleUnitRenderer);
        GroupUnitRenderer groupRenderer = (GroupUnitRenderer) renderer(grid, 4);
        // The group tile holds its own grid with one child tile per member, here units 3 and 4.
        assertEquals(2, groupRenderer.groupGrid.getAdapter().getItemCount());
        assertTrue(renderer(groupRenderer.groupGrid, 0) instanceof ChildUnitRenderer);

        // In edit mode a press on a unit tile starts dragging it; a move reorders the tiles.
        Node first = fragment.nodes.get(2);
        fragment.unitViewMode = UnitViewMode.UnitViewModeEdit;
        View image = ((SingleUnitRenderer) renderer(grid, 2)).unitImage;
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        fragment.moveNode(2, 3);
        // Moving 2 to 3 swaps unit 1's tile with unit 2's, leaving unit 1's node at 3.
        assertTrue(fragment.nodes.get(3) == first && first instanceof RootNode);
        // dragged over two tiles, the group lands at 2 and the tiles it passed move on one place
        fragment.moveNode(4, 2);
        // Unit 1's node, at 3 after the first move, is now at 4.
        assertTrue(fragment.nodes.get(2) instanceof ListNode && fragment.nodes.get(4) == first);
    }

    @Test
    public void aNetworkWithoutUnitsShowsTheEmptyPage() {
        Casa casa = StartAppTest.start();
        DeviceRootFragment fragment = show(casa, new Network(casa.domain));
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.device_grid);
        // The tile at 0 is the empty page, not the all tile a network with units gets.
        EmptyViewRenderer empty = (EmptyViewRenderer) renderer(grid, 0);
        assertEquals(casa.getString(R.string.lamps_emptyNote), empty.label.getText().toString());
        assertEquals(View.VISIBLE, empty.button.getVisibility());
    }
}

/*
 * Turns a network's root cell into a flat list of tile nodes and shows them in a grid through a
 * CompositeAdapter, with a renderer class chosen by each node's class. The adapter gets the
 * fragment's own nodes list, so buildNodes and moveNode change the shown data in place and the
 * adapter must be told of each change. network has to be set before the view is created, or the
 * grid shows only the empty tile. Drags on the grid go to a DragCallback that holds this fragment.
 */
package veldenia.ambi.ui.main.devices.view;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.view.list.CompositeAdapter;
import app.core.view.list.renderer.RendererFactory;
import app.factory.ViewModelFactory;
import app.model.Cell;
import app.model.CellType;
import app.model.Network;
import app.model.Unit;
import app.ui.handlers.UnitViewMode;
import h.a.i.h.a.drag.DeviceViewModel;
import h.a.i.h.a.drag.DragCallback;
import h.a.i.h.a.drag.DragHelper;
import h.a.i.h.a.tree.Branch;
import h.a.i.h.a.tree.EmptyNode;
import h.a.i.h.a.tree.ListNode;
import h.a.i.h.a.tree.Node;
import h.a.i.h.a.tree.ParentedNode;
import h.a.i.h.a.tree.RootNode;
import veldenia.ambi.ui.base.fragment.CasaFragmentV2;
import veldenia.ambi.ui.main.devices.renderer.AllUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.EmptyViewRenderer;
import veldenia.ambi.ui.main.devices.renderer.GroupUnitRenderer;
import veldenia.ambi.ui.main.devices.renderer.NearbyUniRenderer;
import veldenia.ambi.ui.main.devices.renderer.SingleUnitRenderer;
import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device tiles of a network: all lamps, the nearby lamps, then each unit and each group with
 * its own grid. In edit mode a tile is dragged to another place.
 */
public class DeviceRootFragment extends CasaFragmentV2 {
    /**
     * The constructor takes this factory, so the default no-argument creation of fragments can't
     * make this class; the fragment factory the activity sets has to supply it.
     */
    public final ViewModelFactory viewModelFactory;
    public UnitViewMode unitViewMode = UnitViewMode.UnitViewModeNormal;
    public ItemTouchHelper itemTouchHelper;
    public Network network;
    /**
     * Final and only cleared, never replaced, because the adapter keeps this same list instance.
     */
    public final List<Node> nodes = new ArrayList<>();
    public CompositeAdapter<Node> adapter;

    public DeviceRootFragment(ViewModelFactory viewModelFactory) {
        this.viewModelFactory = viewModelFactory;
    }

    @Override
    public ViewModel createViewModel() {
        // Scoped to this fragment, so the DeviceViewModel lives as long as the fragment does,
        // across view re-creation.
        return new ViewModelProvider(this, viewModelFactory).get(DeviceViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each node class maps to the renderer that draws its tile: Branch to AllUnitRenderer,
        // ParentedNode to NearbyUniRenderer, RootNode to SingleUnitRenderer, ListNode to
        // GroupUnitRenderer and EmptyNode to EmptyViewRenderer.
        Map<Class, Class> renderers = new LinkedHashMap<>();
        renderers.put(Branch.class, AllUnitRenderer.class);
        renderers.put(ParentedNode.class, NearbyUniRenderer.class);
        renderers.put(RootNode.class, SingleUnitRenderer.class);
        renderers.put(ListNode.class, GroupUnitRenderer.class);
        renderers.put(EmptyNode.class, EmptyViewRenderer.class);
        // Filled before the adapter is made, so the grid's first layout already has the tiles
        // without a notify call.
        buildNodes();
        adapter = new CompositeAdapter<>(new RendererFactory<>(renderers), nodes);
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.device_grid);
        grid.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new DragCallback(this));
        itemTouchHelper.attachToRecyclerView(grid);
    }

    /**
     * One tile per unit and per group below the network's root; without units the empty page.
     */
    public void buildNodes() {
        // Cleared rather than reassigned, so the adapter's reference stays valid.
        nodes.clear();
        // A null network or one without units gives exactly one EmptyNode, with no DragHelper
        // made.
        if (network == null || network.getUnits().isEmpty()) {
            nodes.add(new EmptyNode());
            return;
        }
        // One DragHelper is shared by every top-level tile; the nodes inside a group get none.
        DragHelper dragHelper = new DragHelper(this);
        // The first two tiles are always these, so unit and group tiles start at index 2. For root
        // children [unit, group of 3 units, unit] the list becomes Branch, ParentedNode, RootNode,
        // ListNode with 3 children, RootNode: 5 tiles.
        nodes.add(new Branch(dragHelper));
        nodes.add(new ParentedNode(dragHelper));
        // Children of any type other than unit or group get no tile.
        for (Cell cell : network.rootCell.getChildren()) {
            if (cell.type == CellType.CellTypeUnit) {
                nodes.add(new RootNode(dragHelper));
            } else if (cell.type == CellType.CellTypeGroup) {
                List<Node> children = new ArrayList<>();
                for (Unit unit : cell.getUnits()) {
                    children.add(new RootNode());
                }
                nodes.add(new ListNode(dragHelper, children));
            }
        }
    }

    /**
     * Moves the tile at from to the place of the tile at to.
     */
    public void moveNode(int from, int to) {
        // Removing first shifts the later tiles, and inserting at to then puts the tile exactly at
        // to. For [A,B,C,D,E,F] moved from 2 to 4: remove C gives [A,B,D,E,F], insert at 4 gives
        // [A,B,D,E,C,F]. Both indices must lie inside the list.
        nodes.add(to, nodes.remove(from));
        // Without this the grid keeps showing the old order of the moved tiles.
        adapter.notifyItemMoved(from, to);
    }
}

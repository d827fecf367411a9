/*
 * Renders a group tile as a grid of child cells. attachHolder builds a CompositeAdapter whose
 * factory maps RootNode items to ChildUnitRenderer and sets it on groupGrid. bind then hands the
 * group's children to that adapter. attachHolder must therefore run before bind, or adapter is
 * still null.
 */
package veldenia.ambi.ui.main.devices.renderer;

import androidx.recyclerview.widget.RecyclerView;


import veldenia.tridonic.R;

import app.core.view.list.CompositeAdapter;
import app.core.view.list.renderer.RendererFactory;
import h.a.i.h.a.tree.ListNode;
import h.a.i.h.a.tree.Node;
import h.a.i.h.a.tree.RootNode;
import h.a.i.h.a.touch.GroupUnitTouchListener;

import shared.visitor.RendererVisitor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binds a group of units to a UI tile.
 * The group shows its child units in a grid.
 */
public class GroupUnitRenderer extends UnitRenderer {
    public RecyclerView groupGrid;

    public CompositeAdapter<Node> adapter;

    @Override
    public void bind(Object item) {
        ListNode group = (ListNode) item;
        if (group.parent != null) {
            groupGrid.setOnTouchListener(new GroupUnitTouchListener(this, group.parent));
        }

        adapter.setItems(group.children);
    }

    @Override
    public void attachHolder(RecyclerView.ViewHolder holder) {
        // The superclass sets viewHolder, the flex basis and the padding of the outer tile before
        // the inner grid gets its adapter.
        super.attachHolder(holder);
        // Only RootNode is mapped, so the factory has no renderer for other node types among the
        // children.
        Map rendererMap = new LinkedHashMap<>();
        rendererMap.put(RootNode.class, ChildUnitRenderer.class);
        adapter = new CompositeAdapter<>(new RendererFactory<>(rendererMap), Collections.<Node>emptyList());
        groupGrid.setAdapter(adapter);
    }

    @Override
    public void accept(RendererVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.unit_group_item;
    }
}

/*
 * Renders a child unit as a small cell inside a group's grid. It uses its own padding and a fixed
 * three columns in place of the resource-driven values.
 */
package veldenia.ambi.ui.main.devices.renderer;


import veldenia.tridonic.R;

import h.a.i.h.a.tree.RootNode;

import shared.visitor.RendererVisitor;

/**
 * Binds a child unit to one of a Group's sub-tiles
 */
public class ChildUnitRenderer extends UnitRenderer {
    public int childUnitPadding;

    @Override
    public void bind(Object item) {
        RootNode unit = (RootNode) item;
    }

    @Override
    public int getContentPadding() {
        return childUnitPadding;
    }

    @Override
    public void accept(RendererVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.unit_child_item;
    }

    /**
     * UnitRenderer.attachHolder turns 3 into a flex basis of 1/3 floored to two places, 0.33, so
     * three cells fit on a row.
     */
    @Override
    public int getColumnCount() {
        return 3;
    }
}

/*
 * Renders one unit as a tile. bind casts the item to a RootNode and, when it has a parent,
 * attaches a touch listener on unitImage for that parent; any other item type fails the cast.
 */
package veldenia.ambi.ui.main.devices.renderer;


import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.tridonic.R;

import h.a.i.h.a.tree.RootNode;
import h.a.i.h.a.touch.SingleUnitTouchListener;

import shared.visitor.RendererVisitor;

/**
 * Binds a single unit to a UI tile.
 */
public class SingleUnitRenderer extends UnitRenderer {
    public RoundedImageView unitImage;

    @Override
    public void bind(Object item) {
        RootNode unit = (RootNode) item;
        if (unit.parent != null) {
            unitImage.setOnTouchListener(new SingleUnitTouchListener(this, unit.parent));
        }
    }

    /**
     * The visitor picks its overload from the static type SingleUnitRenderer here.
     */
    @Override
    public void accept(RendererVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.unit_item;
    }
}

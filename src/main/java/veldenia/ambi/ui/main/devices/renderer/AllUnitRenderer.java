/*
 * Renders the tile that stands for all lamps. bind casts the item to a Branch and, when the branch
 * has a parent, attaches a touch listener for that parent. It then draws a fixed drawable in the
 * shared tint. unitImage and unitImageColor are set by the ViewBinding classes, so bind works only
 * after binding has run.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;


import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.tridonic.R;

import h.a.i.h.a.tree.Branch;
import h.a.i.h.a.touch.AllUnitTouchListener;

import shared.visitor.RendererVisitor;

/**
 * Binds a 'All Lamps' Group to a UI tile.
 */
public class AllUnitRenderer extends UnitRenderer {
    public RoundedImageView unitImage;

    @Override
    public void bind(Object item) {
        Branch branch = (Branch) item;
        if (branch.parent != null) {
            unitImage.setOnTouchListener(new AllUnitTouchListener(this, branch.parent));
        }
        Bitmap unitImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.all_lamps);
        // A multiply color of 0 removes every source color and adds unitImageColor, so the
        // drawable's shape shows in the tint color alone.
        final LightingColorFilter colorFilter = new LightingColorFilter(0, unitImageColor);
        unitImage.setBorderWidth(0F);
        unitImage.setColorFilter(colorFilter);
        unitImage.setImageBitmap(unitImageBitmap);
    }

    @Override
    public void accept(RendererVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.unit_item;
    }
}

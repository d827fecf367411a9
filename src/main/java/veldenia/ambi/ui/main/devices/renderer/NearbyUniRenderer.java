/*
 * Renders the nearby units tile on the shared unit tile layout. bind casts the item to a
 * ParentedNode and attaches a touch listener for its parent when one is set. It then draws a fixed
 * drawable tinted with unitImageColor.
 */
package veldenia.ambi.ui.main.devices.renderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;


import veldenia.ambi.core.view.roundedimage.RoundedImageView;
import veldenia.tridonic.R;

import h.a.i.h.a.tree.ParentedNode;
import h.a.i.h.a.touch.NearbyUniTouchListener;

import shared.visitor.RendererVisitor;

/**
 * Binds a 'Nearby Units' Group to a UI tile.
 */
public class NearbyUniRenderer extends UnitRenderer {
    public RoundedImageView unitImage;

    @Override
    public void bind(Object item) {
        ParentedNode nearbyUnits = (ParentedNode) item;
        if (nearbyUnits.parent != null) {
            unitImage.setOnTouchListener(new NearbyUniTouchListener(this, nearbyUnits.parent));
        }
        Bitmap unitImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.nearby_lamps);
        // A multiply color of 0 wipes the bitmap's own colors and adds unitImageColor, leaving
        // only its shape in that tint.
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

package veldenia.ambi.ui.main.devices.renderer;

import androidx.recyclerview.widget.RecyclerView;


import com.google.android.flexbox.FlexboxLayoutManager;

import app.core.view.list.renderer.RendererBase;
import h.a.i.h.a.tree.Node;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Abstract class that each type of UnitRenderer should inherit
 */
public abstract class UnitRenderer<T extends Node> extends RendererBase<T> {

    /**
     * These three are filled from resources by UnitRenderer_ViewBinding.
     */
    public int columnCount;
    public int contentPadding;
    public int unitImageColor;

    @Override
    public void attachHolder(RecyclerView.ViewHolder holder) {
        this.viewHolder = holder;
        // Used to control how many elements fit on a given row
        final float width = BigDecimal.ONE.divide(new BigDecimal(getColumnCount()), 2, RoundingMode.FLOOR).floatValue();
        // The width above is 1/columns rounded down to two decimals. Three columns give 0.33 and
        // four give 0.25, so a row never exceeds 1. Zero columns throws ArithmeticException.
        FlexboxLayoutManager.LayoutParams layoutParams = (FlexboxLayoutManager.LayoutParams) this.viewHolder.itemView.getLayoutParams();
        layoutParams.setFlexBasisPercent(width);
        this.viewHolder.itemView.setLayoutParams(layoutParams);
        // Add padding inside each cell
        int padding = getContentPadding();
        // Uses getContentPadding so that subclasses can override the padding.
        this.viewHolder.itemView.setPadding(padding, padding, padding, padding);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getContentPadding() { return contentPadding; }
}

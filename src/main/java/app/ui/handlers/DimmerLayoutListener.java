/*
 * Repositions the parts of a dimmer control on every layout change. It expects the dimmer layout
 * to hold a FrameLayout, a ViewGroup and a FrameLayout in that order, and each end frame to start
 * with a TextView. The end labels and the middle container are shifted sideways. The middle
 * container's first child becomes a thin grey vertical marker.
 */
package app.ui.handlers;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import veldenia.ambi.pages.DimmerView;

public final class DimmerLayoutListener implements View.OnLayoutChangeListener {
    public final DimmerView dimmer;

    public DimmerLayoutListener(DimmerView dimmer) {
        this.dimmer = dimmer;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        FrameLayout leftThumb = (FrameLayout) dimmer.layout.getChildAt(0);
        FrameLayout rightThumb = (FrameLayout) dimmer.layout.getChildAt(2);
        TextView leftText = (TextView) leftThumb.getChildAt(0);
        TextView rightText = (TextView) rightThumb.getChildAt(0);
        ViewGroup seekBarContainer = (ViewGroup) dimmer.layout.getChildAt(1);
        LinearLayout seekBar = (LinearLayout) seekBarContainer.getChildAt(0);

        DisplayMetrics metrics = dimmer.activity.getResources().getDisplayMetrics();

        int leftWidth = leftText.getWidth();
        int rightWidth = rightText.getWidth();
        // The marker is one density-independent pixel wide, rounded; at density 2.75 that is 3 px.
        int seekWidth = Math.round(1.0f * metrics.density);

        // One sixth of the screen width left after both label widths and the marker. For example,
        // on a 1080 px wide screen with labels of 100 and 140 px and a 3 px marker: (1080 - 243) /
        // 6 = 139.5.
        float availableWidth = (metrics.widthPixels - (leftWidth + rightWidth + seekWidth)) / 6.0f;
        // Half the label width difference; with the same labels, (140 - 100) / 2 = 20, which moves
        // the middle container 20 px right.
        float centerOffset = (rightWidth - leftWidth) / 2.0f;

        seekBarContainer.setTranslationX(centerOffset);
        // The two thumbs move in opposite directions by half the spare share, around a common
        // shift of a quarter of the label difference.
        leftThumb.setTranslationX(centerOffset / 2.0f + (availableWidth / 2.0f));
        rightThumb.setTranslationX(centerOffset / 2.0f - (availableWidth / 2.0f));

        seekBar.setBackgroundColor(-7566196);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
        params.width = seekWidth;
        params.height = Math.round(24.0f * metrics.density);
        seekBar.setLayoutParams(params);
        // Moves the marker down by half of its 24 dp height.
        seekBar.setTranslationY(params.height / 2.0f);
    }
}

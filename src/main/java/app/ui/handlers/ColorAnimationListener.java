/*
 * Updates the color of a picker marker on each animation frame: it reads the animated X and Y,
 * turns them into a position relative to the image, samples the color there and paints the
 * marker's background with it. Nothing changes while the page reports a touch.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;

public final class ColorAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ColorPickerView page;
    public final PointF center;
    public final int color;

    public ColorAnimationListener(ColorPickerView page, PointF center, int color) {
        this.page = page;
        this.center = center;
        this.color = color;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ColorPickerView page = this.page;
        PointF center = this.center;
        int color = this.color;
        if(!page.touching) {
            float x = (Float)valueAnimator.getAnimatedValue("X");
            float y = (Float)valueAnimator.getAnimatedValue("Y");
            // When the animated point equals center, the stored color is kept without sampling;
            // otherwise half the marker size moves the corner to the marker's middle before
            // dividing by image size, e.g. x 90, marker 20, left 0, width 200 gives (90 + 10 - 0)
            // / 200 = 0.5.
            if(x != center.x || y != center.y) {
                color = page.colorAt((x + page.markerSize / 2.0f - page.getImageLeft()) / page.getImageWidth(), (y + page.markerSize / 2.0f - page.getImageTop()) / page.getImageHeight(), null);
            }

            // The cast requires the marker background to be a GradientDrawable.
            GradientDrawable sq = (GradientDrawable)page.marker.getBackground();
            sq.setColor(color);
        }
    }
}

/*
 * A touch picker that maps a spot on a hue-saturation field to a colour at full brightness. The
 * field is a 36 by 10 bitmap stretched over the view. onTouchEvent turns the finger position into
 * that colour, moves and tints the marker, and passes the colour to the target. showColor runs the
 * inverse mapping to animate the marker to a colour set elsewhere.
 */
package app.ui.handlers;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.model.ValueControl;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

/**
 * A colour field (hue across, saturation down) with a round marker. Touching it sets the colour
 * under the finger on the target; a colour set from outside moves the marker there.
 */
public class ColorPickerView extends FrameLayout {
    public final ImageView image;
    public final View marker;
    public final int markerSize;
    public ValueControl target;
    public boolean touching;

    public ColorPickerView(Casa casa, ValueControl target) {
        super(casa);
        this.target = target;
        image = new ImageView(casa);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // FIT_XY stretches the small 36 by 10 field to the view's full size.
        image.setImageBitmap(createField(36, 10));
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        markerSize = Utils.dp(casa, 24);
        marker = new View(casa);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setStroke(Utils.dp(casa, 2), Color.WHITE);
        marker.setBackground(shape);
        addView(marker, new LayoutParams(markerSize, markerSize));
    }

    public static Bitmap createField(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Each pixel is sampled at its centre: with width 36, column 0 gives x = 0.5/36
                // and a hue of 5 degrees, and column 35 a hue of 355.
                bitmap.setPixel(x, y, colorAt((x + 0.5f) / width, (y + 0.5f) / height, null));
            }
        }
        return bitmap;
    }

    /**
     * The colour at x, y (0..1 of the field); hsv, if given, receives its hue, saturation, value.
     */
    public static int colorAt(float x, float y, float[] hsv) {
        float[] values = hsv != null ? hsv : new float[3];
        // Hue runs 0..360 from left to right, saturation from 1 at the top to 0 at the bottom, and
        // value stays 1; for x 0.5 and y 0.25 the hue is 180 and the saturation 0.75.
        values[0] = Utils.clamp01(x) * 360f;
        values[1] = 1f - Utils.clamp01(y);
        values[2] = 1f;
        return Color.HSVToColor(values);
    }

    public float getImageLeft() {
        return image.getLeft();
    }

    public float getImageTop() {
        return image.getTop();
    }

    public float getImageWidth() {
        // At least 1, so the divisions in onTouchEvent and showColor never divide by zero before
        // layout.
        return Math.max(1, image.getWidth());
    }

    public float getImageHeight() {
        return Math.max(1, image.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        // The touch is clamped to the image, so dragging outside keeps the marker on the field's
        // edge.
        float x = Math.max(0, Math.min(event.getX() - getImageLeft(), getImageWidth()));
        float y = Math.max(0, Math.min(event.getY() - getImageTop(), getImageHeight()));
        int color = colorAt(x / getImageWidth(), y / getImageHeight(), null);
        marker.setX(getImageLeft() + x - markerSize / 2f);
        marker.setY(getImageTop() + y - markerSize / 2f);
        ((GradientDrawable) marker.getBackground()).setColor(color);
        // A cancelled gesture still moves the marker but leaves the target unchanged.
        if (target != null && action != MotionEvent.ACTION_CANCEL) {
            target.setMode(color);
        }
        // While the finger is down or moving, the parent may not intercept, so a scrolling
        // container cannot take over the drag; up or cancel releases it.
        getParent().requestDisallowInterceptTouchEvent(touching);
        return true;
    }

    /**
     * Moves the marker to the colour, sampling the field on its way.
     */
    public void showColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        PointF from = new PointF(marker.getX(), marker.getY());
        // The inverse of colorAt: hue picks x and saturation picks y, and the colour's brightness
        // is dropped, so pure red lands at the top left corner.
        float toX = getImageLeft() + hsv[0] / 360f * getImageWidth() - markerSize / 2f;
        float toY = getImageTop() + (1f - hsv[1]) * getImageHeight() - markerSize / 2f;
        // The animator has no target object; X and Y are only named values read back in the update
        // listener below.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("X", from.x, toX), PropertyValuesHolder.ofFloat("Y", from.y, toY));
        animator.addUpdateListener(new ColorAnimationListener(this, from, color));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                marker.setX((Float) valueAnimator.getAnimatedValue("X"));
                marker.setY((Float) valueAnimator.getAnimatedValue("Y"));
            }
        });
        animator.start();
    }
}

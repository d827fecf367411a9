/*
 * Draws an image view as an oval: the image is clipped to the view's bounding oval, and then an
 * unclipped stroke is drawn on top as a border.
 */
package veldenia.ambi.core.view.roundedimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to an oval, with a border of the given width around it.
 */
public class RoundedImageView extends AppCompatImageView {
    /**
     * The paint is made once and reused on every draw. Only its stroke width changes, set in
     * onDraw.
     */
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clip = new Path();
    public float borderWidth;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF808080);
        // The default is 2 dp turned into pixels. For example, a density of 3 gives a 6 px border.
        borderWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        // invalidate() triggers a redraw so the new width shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw, so it follows the view's current size.
        clip.reset();
        clip.addOval(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // The clip is undone before the border is drawn, so the stroke is not cut off by the oval.
        canvas.restore();
        // A width of zero or less draws no border at all.
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the oval is inset by half the width to keep the
            // whole stroke inside the view. For example, width 6 on a 100×100 view draws the oval
            // from 3 to 97.
            float inset = borderWidth / 2;
            canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}

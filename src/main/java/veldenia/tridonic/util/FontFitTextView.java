/*
 * Shrinks the font of a text view until its text fits on one line within the view's width minus
 * its horizontal padding. Fitting runs on each measure, size change and text change. Each pass
 * binary-searches a size between the size captured at construction and a minimum taken from layout
 * attributes, measuring with a private Paint copy.
 */
package veldenia.tridonic.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that shrinks its font so the text fits the available width.
 */
public class FontFitTextView extends TextView
{
    private Paint paint;

    private float originalTextSize;
    private float minTextSize;

    public FontFitTextView(Context context)
    {
        super(context);
        init();
    }

    public FontFitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The minimum comes from styleable index 0 and defaults to 2 px; with the one-argument
        // constructor it stays 0.
        TypedArray a=context.obtainStyledAttributes(attrs, veldenia.tridonic.R.styleable.FontFitTextView, 0, 0);
        minTextSize = a.getDimensionPixelSize(0, 2);
        a.recycle();
        init();
    }

    private void init()
    {
        paint = new Paint();
        // A separate Paint lets the search try sizes without changing how the view draws.
        paint.set(getPaint());
        // This is captured once, so earlier shrinking never lowers the upper bound for later fits.
        originalTextSize = getTextSize();
    }


    /*
    Re size the font so the specified text fits in the text box
    assuming the text box is the specified width.
 */
    private void fitTextToWidth(String text, int viewWidth)
    {
        if (viewWidth <= 0 || text.isEmpty())
            return;

        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        if (availableWidth > 2)
        {
            paint.set(getPaint());
            paint.setTextSize(originalTextSize);

            if (paint.measureText(text) <= availableWidth)
            {
                // it fits
                setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
                return;
            }

            // calculate the right font size
            float max = originalTextSize;
            float min = minTextSize;

            // Each step halves the gap: from 40 down to 2 the gap goes 38, 19, 9.5 and so on,
            // dropping below 0.5 after seven steps.
            while ((max - min) > 0.5f)
            {
                float midPoint = (max + min) / 2.0f;
                paint.setTextSize(midPoint);

                if (paint.measureText(text) >= availableWidth)
                    max = midPoint;
                else
                    min = midPoint;
            }

            // min is the largest tried size that measured narrower than the space, or the minimum
            // if none did, which can still overflow.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the spec size whatever its mode, while the height keeps the one the
        // superclass measured.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        fitTextToWidth(getText().toString(), width);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (w != oldw || h != oldh)
            fitTextToWidth(getText().toString(), w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after)
    {
        // Before the first layout getWidth() is 0, so fitting is skipped until the view is sized.
        fitTextToWidth(text.toString(), getWidth());
    }
}

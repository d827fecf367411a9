package app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import app.ui.handlers.ControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A control circle stays a square inside its photo, and no smaller than 8% of its width.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCircleRulesTest {

    @Test
    public void circlesAreKeptInsideThePhotoAndSquare() {
        // pushed out on the right of a 400 x 200 photo: back inside, its height twice its width
        RectF bounds = new RectF(0.9f, 0.1f, 1.1f, 0.3f);
        ControlView.clampRect(bounds, 400, 200);
        assertEquals(0.8f, bounds.left, 0.001f);
        assertEquals(1f, bounds.right, 0.001f);
        assertEquals(0.4f, bounds.height(), 0.001f);
        // out at the bottom: moved up
        bounds = new RectF(0.1f, 0.9f, 0.3f, 1.3f);
        ControlView.clampRect(bounds, 400, 200);
        assertEquals(1f, bounds.bottom, 0.001f);
        assertEquals(0.6f, bounds.top, 0.001f);
        // pinched too small or too large
        assertEquals(0.08f, ControlView.clampScale(0.05f, 1f), 0.001f);
        assertEquals(1f, ControlView.clampScale(0.5f, 3f), 0.001f);
    }
}

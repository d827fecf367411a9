package app.ui.handlers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import veldenia.ambi.model.EventDispatcher;

import app.model.Control;
import app.model.RegularScene;
import app.model.Scene2;
import app.model.Unit;

/**
 * <p>The ControlView class extends the GestureBase class and implements the View.OnClickListener,
 * View.OnTouchListener, View.OnLongClickListener and View.OnLayoutChangeListener interfaces, as
 * well as the ScaleGestureDetector.OnScaleGestureListener interface. This class is responsible for
 * managing the view of a control unit, which includes handling user interactions such as scaling
 * and dragging. The class also interacts with the unit group and manages its active state.
 * </p>
 */
public class ControlView extends GestureBase implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, ScaleGestureDetector.OnScaleGestureListener, View.OnLayoutChangeListener {

    public final StateHolder host;

    public final ViewGroup parent;
    public TextView indicator;
    public ImageView anchorView;
    public final Control unit;
    public final Scene2 unitGroup;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public boolean scaling;
    public boolean dragging;
    public boolean pressed;
    public boolean clickable;
    public boolean active;
    public boolean enabled;

    public float startScale;
    public RectF startRect;

    public final int strokeWidth;

    /**
     * Registers for model events only when a dispatcher exists. The indicator is not built here
     * but on the anchor's first layout, and the active state starts from whether the current scene
     * already contains this control's unit.
     */
    public ControlView(Control unit, ViewGroup parent, StateHolder host) {
        this.unit = unit;
        this.parent = parent;
        this.host = host;
        // Register for model events
        EventDispatcher dispatcher = host.activity.domain.dispatcher;
        if (dispatcher != null)
            dispatcher.addListener(this, null, -1L);
        // One density-independent pixel rounded to whole pixels, e.g. density 2.75 gives 3 px;
        // active strokes use twice this width.
        strokeWidth = Math.round(host.activity.getResources().getDisplayMetrics().density * 1.0F);
        enabled = true;
        clickable = true;
        pressed = false;
        dragging = false;
        scaling = false;
        unitGroup = host.scenePage != null ? host.scenePage.activeScene : null;
        anchorView = host.imageView;
        // The indicator's size and position depend on the anchor's laid-out width and height, so
        // creation waits for onLayoutChange.
        anchorView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(parent.getContext(), this);
        scaleDetector = new ScaleGestureDetector(parent.getContext(), this);
        pressed = false;
        // active starts false, so a unit already in the group passes the change check in
        // setActive, which then calls addUnit for it and restyles.
        if (unitGroup != null)
            setActive(unitGroup.containsUnit(unit.scene));
    }

    /**
     *
     * Updates the position of a control unit's indicator on a UI view.
     *
     * <p>This method is responsible for updating the position of the control unit's indicator
     * on the UI view. It calculates the new indicator position based on the unit's location and
     * size within an anchor view and updates the indicator's position and size accordingly.</p>
     *
     * @param updatedUnit The Control Unit that needs a positional update
     */
    @Override
    public void updatePosition(Control updatedUnit) {
        // Events for other controls are ignored, as are calls before the indicator exists or after
        // release.
        if (updatedUnit != unit || indicator == null || anchorView == null)
            return;
        // 1. Convert relative unit location within Image View to absolute view dimensions
        int x = Math.round(anchorView.getWidth() * unit.bounds.left);
        int y = Math.round(anchorView.getHeight() * unit.bounds.top);
        // Height is taken from the width as well, so the indicator is always a w by w circle.
        int w = Math.round(anchorView.getWidth() * unit.bounds.width());
        // 2. Change frame attribute
        if (w == indicator.getWidth()) {
            // 2a. Only move indicator view
            indicator.setX(anchorView.getX() + x);
            indicator.setY(anchorView.getY() + y);
        } else {
            // 2b. Change size of indicator view, requires layout pass
            indicator.setWidth(w);
            indicator.setHeight(w);
            GradientDrawable shape = (GradientDrawable) indicator.getBackground();
            shape.setSize(w, w);
            shape.setCornerRadius(w / 2F);
            // Removing and re-adding the indicator makes the parent lay it out at the new size.
            // The position is set in a one-shot listener after that layout and not here.
            parent.removeView(indicator); // remove from hierarchy
            parent.addView(indicator, w, w); // add for layout pass
            // 3. Wait for layout pass to finish, then set position
            indicator.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8) {
                    indicator.setX(anchorView.getX() + x);
                    indicator.setY(anchorView.getY() + y);
                    // The listener removes itself so later layouts do not reapply this x and y.
                    indicator.removeOnLayoutChangeListener(this);
                }
            });
        }
        indicator.invalidate();
    }

    public final int strokeColor() {
        // Black ring when the unit is on, otherwise white at alpha 0x80, about half opacity.
        return unit.scene != null && unit.scene.isOn() ? Color.BLACK: 0x80ffffff;
    }

    @Override
    public void onSceneChanged(RegularScene scene) {
        if (unitGroup != null && unitGroup == scene)
            setActive(unitGroup.containsUnit(unit.scene));
    }

    public final void refreshStyle() {
        if (indicator == null)
            return;
        // An off or missing unit gets a transparent fill, so only the ring shows.
        if (unit.scene == null || !unit.scene.isOn()) {
            GradientDrawable shape = (GradientDrawable) indicator.getBackground(); // Reuse previous
            shape.setColor(Color.TRANSPARENT);
        } else {
            float brightness = unit.scene != null ? unit.scene.getLevel() : 0F;
            int color = unit.scene.getValue();
            // Alpha comes from brightness and RGB from the unit colour, e.g. brightness 0.5 gives
            // round(127.5) = 128 = 0x80, so colour 0xFF8800 becomes 0x80FF8800.
            int intensityColor = (Math.round(brightness * 255F) & 0xff) << 24 | (color & 0xffffff);
            GradientDrawable shape = (GradientDrawable) indicator.getBackground();
            shape.setColor(intensityColor);
        }
        if (indicator != null) {
            GradientDrawable shape = (GradientDrawable) indicator.getBackground();
            // Active indicators get a double-width dashed ring, with dash and gap each four stroke
            // widths. Inactive ones get a thin solid ring.
            if (active)
                shape.setStroke(strokeWidth * 2, strokeColor(), strokeWidth * 4, strokeWidth * 4);
            else
                shape.setStroke(strokeWidth, strokeColor());
            indicator.setBackground(shape);
            indicator.invalidate();
        }
        // Inactive controls are dimmed only when there is an active scene they could belong to.
        if (unitGroup != null)
            indicator.setAlpha(active ? 1F : 0.3F);
    }

    /**
     * Detaches the indicator and stops listening to the anchor. Setting indicator to null makes
     * updatePosition and refreshStyle return early afterwards.
     */
    public void release() {
        host.activity.domain.removeListener(this);
        if (anchorView != null)
            anchorView.removeOnLayoutChangeListener(this);
        if (indicator != null) {
            parent.removeView(indicator);
            parent.invalidate();
            if (anchorView != null) {
                anchorView.removeOnLayoutChangeListener(this);
                anchorView.invalidate();
            }
            indicator = null;
        }
    }

    @Override public void onUnitUpdated(Unit unit) {
        // Compares by identity with this control's own unit, so updates to other units never
        // restyle this one.
        if (unit == this.unit.scene)
            refreshStyle();
    }

    /**
     *
     * Activates or deactivates the ControlView based on the given active state.
     *
     * <p>When the view becomes active, the unit is added to the unit group; when it becomes
     * inactive, the unit is removed from the unit group and dragging and scaling stop. In both
     * cases the view's style is updated.</p>
     *
     * @param active A boolean that determines whether the ControlView should be active
     */
    public void setActive(boolean active) {
        // The early return keeps repeated calls from adding or removing the unit more than once.
        if (this.active == active)
            return;
        this.active = active;
        if (unitGroup != null) {
            if (this.active)
                unitGroup.addUnit(unit.scene);
            else
                unitGroup.removeUnit(unit.scene);
        }
        // Becoming inactive cancels any drag or pinch in progress, so the touch and scale handlers
        // stop changing the bounds.
        if (!this.active) {
            scaling = dragging = false;
        }
        refreshStyle();
    }

    /**
     *
     * Creates the control unit indicator once the anchor view has been laid out.
     *
     * @param view The view whose layout changed
     * @param left New left bound of the view
     * @param top New top bound of the view
     * @param right New right bound of the view
     * @param bottom New bottom bound of the view
     * @param oldLeft Old left bound of the view
     * @param oldTop Old top bound of the view
     * @param oldRight Old right bound of the view
     * @param oldBottom Old bottom bound of the view
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the first anchor layout creates the indicator. Later anchor layouts just unregister
        // this listener, and moves after that go through updatePosition.
        if (indicator != null) {
            if (view == anchorView) {
                // Indicator already exists, stop listening to the anchor view
                view.removeOnLayoutChangeListener(this);
            }
            return;
        }
        // loc is the unit's own bounds object, so clampRect changes the unit's bounds directly and
        // not a copy.
        RectF loc = unit.bounds;
        // Clamping in order to avoid weird things like control unit outside of view or parent
        clampRect(loc, anchorView.getWidth(), anchorView.getHeight());
        int w = Math.round(anchorView.getWidth() * loc.width());
        final int x = Math.round(anchorView.getWidth() * loc.left);
        final int y = Math.round(anchorView.getHeight() * loc.top);
        indicator = new TextView(host.activity);
        indicator.setTag(this);
        indicator.setOnClickListener(this);
        indicator.setOnLongClickListener(this);
        indicator.setOnTouchListener(this);
        parent.addView(indicator, w, w);
        GradientDrawable pill = (GradientDrawable) (new GradientDrawable()).mutate();
        pill.setSize(w, w);
        pill.setShape(GradientDrawable.RECTANGLE);
        pill.setColor(Color.TRANSPARENT);
        pill.setStroke(strokeWidth, strokeColor());
        pill.setCornerRadius(w / 2F);
        indicator.setBackground(pill);
        indicator.setWidth(w);
        indicator.setHeight(w);
        // Keeps the indicator drawn above the anchor image.
        parent.bringChildToFront(indicator);
        refreshStyle();
        // Relocate after view has been layed out
        indicator.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (view == indicator) {
                    indicator.setX(anchorView.getX() + x);
                    indicator.setY(anchorView.getY() + y);
                    indicator.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    /**
     *
     * On Long Click Event Callback. When a user presses on a control unit for an extended amount
     * of time and no unit popup is shown yet, the unit popup is shown for the unit.
     *
     * @param view The view that was long clicked
     * @return If the event was consumed
     */

    @Override
    public boolean onLongClick(View view) {
        Unit lamp = unit.scene;
        // A long press opens the popup only while the press is still live and has not become a
        // drag, a pinch or a forwarded scroll, and only if no popup is open. Otherwise pressed is
        // cleared and the event is not consumed.
        if (view == indicator && clickable && pressed && !dragging && !scaling && lamp != null) {
            if (host.activity.ui.unitPopup == null) {
                host.activity.ui.showUnitPopup(lamp, true, null);
                return true;
            }
        }
        pressed = false;
        return false;
    }

    /**
     *
     * Starts a scale gesture, like spread and pinch, when the view is active.
     *
     * @param detector A detector for recognizing gestures like scale
     * @return If the scale is allowed.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (!active)
            return false;
        startScale = detector.getScaleFactor();
        scaling = true;
        // Captures the bounds at gesture start. onScale computes every new size from this rect and
        // copies it before changing anything.
        startRect = unit.bounds;
        // Keeps the parent from intercepting the pinch as its own scroll.
        parent.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     *
     * On Scroll Event Callback. Expected responses for different scenarios:
     *          I. The view is active and editable with single pointers, it starts dragging
     *          II. The view is active otherwise, the default handling applies
     *          III. The view is not active and its unit is on, the events are forwarded to the
     *              unit popup
     *
     * @param e1 The down event that started the scroll
     * @param e2 The current MotionEvent
     * @param distanceX Change in X direction of the last event to current
     * @param distanceY Change in Y direction of the last event to current
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Nothing scrolls while the UI is busy.
        if (host.activity.ui.isBusy())
            return false;
        // Dragging needs edit mode, an active control and a single pointer in both the down event
        // and the current event.
        if (host.editable && host.isEditing() && active && e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
            dragging = true;
            pressed = false;
        } else if (active) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        } else if (unit.scene != null && unit.scene.isOn()) {
            // A lit inactive unit forwards the scroll to the unit popup. clickable = false makes
            // the following up event in onTouch close the popup instead of acting as a click.
            clickable = false;
            pressed = false;
            // forward to the unit popup
            host.activity.ui.getTouchTarget().forwardTouch(unit.scene, e1);
            host.activity.ui.getTouchTarget().forwardTouch(unit.scene, e2);
        } else {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        parent.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * Touch Listener for ControlView Objects, this class handles most of the control view's
     * interaction w/ the app. Supports events like tap or click, scale, and dragging.
     *
     * @param view ControlView object called on
     * @param event MotionEvent from total event history
     * @return If the event is consumed
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled)
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claims the gesture from the first touch, so the parent cannot take over the drag.
            parent.requestDisallowInterceptTouchEvent(true);
            pressed = true;
            scaling = false;
        }
        // The scale detector is fed before the cancel and up handling below, so it sees every
        // event of the gesture.
        if (scaleDetector != null && host.editable && host.isEditing() && active)
            scaleDetector.onTouchEvent(event);
        // Reset pressed, as no event will be handled when touch is cancled
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            return false;
        }
        // No more pressing after 'up' event
        if (event.getAction() == MotionEvent.ACTION_UP)
            pressed = false;
        // Dispatch touch inputs to the unit popup
        if (!clickable && host.activity.ui.unitPopup != null) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                clickable = true;
                pressed = false;
                host.activity.ui.closeUnitPopup();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && unit.scene != null) {
                host.activity.ui.getTouchTarget().forwardTouch(unit.scene, event);
                return true;
            }
        }
        // Drag the indicator in edit mode
        if (host.editable && host.isEditing() && active && dragging && !scaling && indicator != null && (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
            // Event coordinates are relative to the indicator. Subtracting half its size gives the
            // finger's offset from the indicator centre, and dividing by the anchor size turns it
            // into a fraction, e.g. (80 - 30) / 400 = 0.125.
            float diffX = (event.getX() - indicator.getWidth() / 2F) / anchorView.getWidth();
            float diffY = (event.getY() - indicator.getHeight() / 2F) / anchorView.getHeight();
            // Works on a copy and hands the result to setBounds.
            RectF loc = new RectF(unit.bounds);
            loc.offset(diffX, diffY);
            clampRect(loc, anchorView.getWidth(), anchorView.getHeight());
            unit.setBounds(loc);
            // Only ACTION_UP ends the drag; POINTER_UP keeps it going.
            if (event.getAction() == MotionEvent.ACTION_UP)
                dragging = false;
            return true;
        }
        // All other events go to the gesture detector, which drives onScroll.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returns the scaled width fraction, not a factor, kept within 0.08 to 1. For example, w 0.5
     * with scale 3 gives 1, and w 0.05 with scale 1 gives 0.08.
     */
    public static float clampScale(float w, float scale) {
        float wScaled = w * scale;
        if (wScaled < 0.08)
            wScaled = 0.08F;
        else if (wScaled > 1F)
            wScaled = 1F;
        return wScaled;
    }

    /**
     *
     * Clamp a rectangle within the unit square of its containing view.
     *
     * <p>
     * The clampRect function is used to clamp control unit bounds within the bounds of their
     * containing view. It takes a RectF object and the width and height of the containing view as
     * arguments. The function calculates the new bounds of the control unit bounds by adjusting
     * the left and right values of the RectF object if they exceed the bounds of the containing
     * view. It also ensures that the resulting bounds maintain the aspect ratio of the image.
     * </p>
     *
     * @param bounds An universal RectF, indicating a rectangular bounds either for a unit or item
     * @param width Width to render the rectangle in
     * @param height Height to render the rectangle in
     */
    public static void clampRect(RectF bounds, int width, int height) {
        // Width is clamped first. The height fraction is then wScaled * width / height, so the
        // rect is square in pixels, e.g. on a 400x200 anchor a width of 0.25 gives a height of
        // 0.5, 100 px each.
        float wScaled = clampScale(bounds.width(), 1F);
        float hScaled;
        // H is fixed to width/height ratio
        if (bounds.left < 0F) {
            bounds.left = 0F;
            bounds.right = Math.min(wScaled, 1F);
        } else if (bounds.left + wScaled > 1F) {
            bounds.left = Math.max(0F, 1F - wScaled);
            bounds.right = 1F;
        } else {
            bounds.right = bounds.left + wScaled;
        }
        if (bounds.top < 0F) {
            bounds.top = 0F;
            hScaled = wScaled * width / height;
            bounds.bottom = hScaled;
            if (bounds.bottom > 1F) {
                bounds.bottom = 1F;
                // If a square would be taller than the view, the height is capped and the width
                // shrinks to match, e.g. 400x100 gives right = left + 0.25.
                bounds.right = bounds.left + 1F * height / width;
            }
        } else if (bounds.top * height + wScaled * width > height) { // bottom would stick out of frame
            bounds.bottom = 1F;
            bounds.top = 1F - (wScaled * width / height);
            if (bounds.top < 0F) {
                bounds.top = 0F;
                bounds.right = bounds.left + 1F * height / width;
            }
        } else {
            bounds.bottom = bounds.top + (wScaled * width / height);
        }
    }

    /**
     *
     * Handles click events for the view element.
     *
     * <p>The 'onClick' method is overridden from the View.OnClickListener interface and is
     * responsible for handling click events on a view. It checks if the view is clickable and not
     * being dragged or scaled. If the view is not enabled, it passes the click on the parent view
     * to the host; otherwise it passes the click on this view to the host.</p>
     *
     * @param view Single Tap on the screen indicates a click event
     */
    @Override
    public void onClick(View view) {
        // Taps that ended a drag, a pinch or a forwarded scroll are not clicks. A disabled control
        // reports the tap as a tap on the parent.
        if (view == indicator && clickable && !dragging && !scaling) {
            if (!enabled)
                host.onClick(parent);
            else
                host.onClick(view);
        }
    }

    /**
     *
     * Updates the frame of the control unit's indicator dynamically to scale.
     *
     * <p>This method calculates the new bounds of the unit from the bounds at the start of the
     * gesture and the current scale factor, keeping it centered, clamps them and applies them to
     * the unit.</p>
     *
     * @param detector Detects scale gestures like spread and pinch
     * @return Always false
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (active && anchorView != null) {
            float scaleFactor = detector.getScaleFactor();
            // Changes under 0.005 from the last applied factor are skipped, which avoids redoing
            // the layout for tiny pinch jitter.
            if (startRect == null || Math.abs(scaleFactor - startScale) < 0.005)
                return false;
            startScale = scaleFactor;
            float s = clampScale(startRect.width(), scaleFactor);
            float diff = startRect.width() - s;
            // Shifting by half the size change keeps the centre fixed, e.g. width 0.2 to 0.3 gives
            // diff -0.1 and moves left by -0.05. The y shift converts the same pixel amount into a
            // height fraction.
            float offsetX = diff / 2F;
            RectF loc = new RectF(startRect);
            loc.offset(offsetX, offsetX * anchorView.getWidth() / anchorView.getHeight());
            loc.right = loc.left + s;
            loc.bottom = loc.top + (s * anchorView.getWidth() / anchorView.getHeight());
            clampRect(loc, anchorView.getWidth(), anchorView.getHeight());
            unit.setBounds(loc);
        }
        // Returning false tells the detector to keep accumulating the factor instead of restarting
        // it from this event.
        return false;
    }

    /**
     *
     * Applies the final scale and ends the scale gesture.
     *
     * @param detector Detects scaling transformation gestures using the supplied MotionEvent
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (active) {
            // Applies the final factor, then clears startRect so no further onScale changes bounds
            // until the next gesture begins.
            onScale(detector);
            startRect = null;
        }
    }

    @Override
    public String toString() {
        return "ControlView: ";
    }
}

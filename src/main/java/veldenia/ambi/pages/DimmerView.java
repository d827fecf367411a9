package veldenia.ambi.pages;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ValueControl;
import app.ui.handlers.DimmerLayoutListener;
import app.util.Utils;
import veldenia.ambi.ui.Casa;

/**
 * The dimmer popup over a page: its layout and the unit, group or scene it dims. A drag upwards
 * raises the level, downwards lowers it, by the popup's height for the full range.
 */
public class DimmerView {
    public final Casa activity;
    public LinearLayout layout;
    public ValueControl target;
    public TextView levelText;
    public TextView nameText;
    public float startY;
    public float startLevel;

    public DimmerView(Casa activity) {
        this.activity = activity;
    }

    /**
     * Builds the popup for target at the bottom of parent: level, bar, name.
     */
    public void show(ValueControl target, String name, ViewGroup parent) {
        this.target = target;
        startY = -1;
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xE0303030);
        int padding = Utils.dp(activity, 16);
        layout.setPadding(padding, padding, padding, padding);
        levelText = addThumb();
        FrameLayout bar = new FrameLayout(activity);
        bar.addView(new LinearLayout(activity), new FrameLayout.LayoutParams(1, 1));
        layout.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        nameText = addThumb();
        nameText.setText(name);
        layout.addOnLayoutChangeListener(new DimmerLayoutListener(this));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp(activity, 120));
        params.gravity = Gravity.BOTTOM;
        parent.addView(layout, params);
        update();
    }

    public final TextView addThumb() {
        FrameLayout thumb = new FrameLayout(activity);
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        thumb.addView(text);
        layout.addView(thumb);
        return text;
    }

    public void update() {
        if (levelText != null && target != null) {
            levelText.setText(Math.round(target.getLevel() * 100) + "%");
        }
    }

    /**
     * A touch that began elsewhere (on a unit) and drags the level.
     */
    public void forwardTouch(ValueControl unit, MotionEvent event) {
        if (target == null || unit != target || layout == null) {
            return;
        }
        // A drag that began before the popup was shown starts at its first forwarded event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || startY < 0) {
            startY = event.getRawY();
            startLevel = target.getLevel();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float height = Math.max(1, layout.getHeight());
            target.setValue(Utils.clamp01(startLevel + (startY - event.getRawY()) / height));
            update();
        }
    }

    public void dismiss() {
        if (layout != null && layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        layout = null;
        target = null;
    }
}

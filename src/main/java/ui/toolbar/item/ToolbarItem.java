/*
 * Immutable description of one toolbar entry: a resource id, a title, an optional icon, a
 * description, a horizontal alignment and an enabled flag.
 */
package ui.toolbar.item;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.common.base.Optional;

public class ToolbarItem {

    /**
     * Each alignment carries the matching Android Gravity constant in value.
     */
    public enum Alignment {
        START(Gravity.START),
        MIDDLE(Gravity.CENTER_HORIZONTAL),
        END(Gravity.END);

        public final int value;

        Alignment(int value) {
            this.value = value;
        }
    }

    public final int resId;
    public final Drawable icon;
    public final String title;
    public final String description;
    public final Alignment alignment;
    public final boolean enabled;

    /**
     * Both constructors fix alignment to START; this one also leaves the item enabled.
     */
    public ToolbarItem(int resId, String title, Drawable icon, String description) {
        this.resId = resId;
        this.title = title;
        this.icon = icon;
        this.description = description;
        alignment = Alignment.START;
        enabled = true;
    }

    public ToolbarItem(int resId, String title, Drawable icon, String description, boolean enabled) {
        this.resId = resId;
        this.title = title;
        this.icon = icon;
        this.description = description;
        alignment = Alignment.START;
        this.enabled = enabled;
    }

    /**
     * Wraps the possibly null icon in a Guava Optional, which is absent when no icon was given.
     */
    public Optional<Drawable> getIcon() {
        return Optional.fromNullable(icon);
    }

    /**
     * True if getIcon().isPresent() holds or title has text. TextUtils.isEmpty counts a null title as
     * empty.
     */
    public boolean hasContent() {
        return getIcon().isPresent() || !TextUtils.isEmpty(title);
    }
}

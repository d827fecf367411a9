/*
 * Contract for items that expose a type code, label, unit, name and icon bitmap.
 */
package app.model;

import android.graphics.Bitmap;

public interface Describable {
    int getType();
    String getLabel();
    String getUnit();

    String name();
    Bitmap getIcon();
}

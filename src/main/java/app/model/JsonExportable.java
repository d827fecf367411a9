package app.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attached data that a model can include in its JSON export.
 */

public interface JsonExportable
{
    Bitmap getBitmap();
    /**
     * A JSONException thrown here is logged by AccessControl.toJson, which still returns the
     * partial object.
     */
    void writeExtras(JSONObject obj) throws JSONException;
}

/*
 * One selectable option of a parameter, holding a label, a value and optional extra data, shown as
 * a Describable. Text comes from the SensorState given at construction. name translates the label,
 * and getLabel looks up a description string when the parameter's style asks for option
 * descriptions. toJsonArray writes a collection of options out as JSON objects.
 */
package app.model;

import android.graphics.Bitmap;

import app.util.CasaLog;
import app.util.Utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParameterOption implements Describable {
    public String label;
    public final SensorState owner;
    /**
     * When this is null, getLabel returns null and getUnit returns value.
     */
    public Parameter parameter;
    public Object data;
    public String value;

    @Override // app.model.Describable
    public int getType() {
        return 0;
    }

    /**
     * Looks up descriptions only when the parameter style contains option-descriptions and an
     * owner is set. A label starting with $ is tried first as label plus _description. If that
     * finds nothing, the key nameKey plus _description_ plus value is tried; for example, nameKey
     * mode and value 2 gives mode_description_2. Returns null when neither lookup succeeds.
     */
    @Override // app.model.Describable
    public String getLabel() {
        Parameter parameter = this.parameter;
        String str = null;
        if (parameter != null && parameter.styleContains("option-descriptions") && this.owner != null) {
            String str3 = this.label;
            if (str3 != null && str3.startsWith("$")) {
                str = this.owner.findString(this.label + "_description");
                if (str != null) {
                    return str;
                }
            }
            Parameter parameter2 = this.parameter;
            if (parameter2 != null) {
                String nameKey = parameter2.getNameKey();
                if (nameKey != null) {
                    str = this.owner.findString(nameKey + "_description_" + this.value);
                }
            }
        }
        return str;
    }

    /**
     * name and getLocalizedLabel call the owner without a null check, so they need a non-null
     * owner.
     */
    public ParameterOption(SensorState controlStrings) {
        this.owner = controlStrings;
    }

    /**
     * Null or empty input gives an empty array. Each option becomes an object whose value and
     * label pass through Utils.toJsonValue, plus data when it is non-null. If a JSON error occurs,
     * it is logged and the partly filled object is still added.
     */
    public static JSONArray toJsonArray(Collection<ParameterOption> collection) {
        JSONArray jSONArray = new JSONArray();
        if (collection != null && !collection.isEmpty()) {
            Iterator<ParameterOption> it = collection.iterator();
            while (it.hasNext()) {
                ParameterOption next = it.next();
                // A null element ends the export with a NullPointerException.
                Objects.requireNonNull(next);
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("value", Utils.toJsonValue(next.value));
                    jSONObject.put("label", Utils.toJsonValue(next.label));
                    if (next.data != null) {
                        jSONObject.put("data", next.data);
                    }
                } catch (JSONException e) {
                    CasaLog.error(next + "export " + e, e);
                }
                jSONArray.put(jSONObject);
            }
        }
        return jSONArray;
    }

    @Override // app.model.Describable
    public String name() {
        return getLocalizedLabel();
    }

    public String getLocalizedLabel() {
        return this.owner.translate(this.label);
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder(80);
        sb.append("ParameterOption(label=");
        sb.append(this.label);
        sb.append(", value=");
        sb.append(this.value);
        sb.append(", data=");
        sb.append(this.data);
        sb.append("): ");
        return sb.toString();
    }

    @Override // app.model.Describable
    public String getUnit() {
        Parameter parameter = this.parameter;
        // The value column is shown unless the parameter style contains hidden-value.
        if (parameter == null || !parameter.styleContains("hidden-value")) {
            return this.value;
        }
        return null;
    }

    @Override // app.model.Describable
    public Bitmap getIcon() {
        return null;
    }
}

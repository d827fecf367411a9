/*
 * Holds a gallery of controls for one network, each optionally tied to a unit and to a rectangle.
 * Readers never iterate the live list: copyControls takes a snapshot under the list's lock, and
 * both exportJson and getUnits work on that copy. Position changes notify the owning network, and
 * the units reached through the controls double as the group's fixtures.
 */
package app.model;

import android.graphics.RectF;

import veldenia.tridonic.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

public class PhotoGallery extends UnitGroup implements PositionedItem {

    public final Network site;
	/**
	 * copyControls locks this list while copying, so code that changes it concurrently should hold
	 * the same lock.
	 */
	public final List<Control> controls;
    public float zoom;
    public int position;
    public PlacePhoto selection;
    public String name;

	public PhotoGallery(Network site) {
		this.site = site;
        controls = new ArrayList<>();
        name = Utils.getString(site.domain.casa, R.string.gallery_defaultName);
	}

	/**
	 * Emits one object per control with unit, x, y, width and height. unit is omitted when the
	 * control has no scene, and the geometry keys are omitted when it has no bounds. Even an empty
	 * or failed object is appended, so the array length always equals the number of controls in
	 * the snapshot.
	 */
	public final JSONArray exportJson() {
		JSONArray ja = new JSONArray();
		List<Control> controls = copyControls();
        for(Control control : controls) {
            JSONObject jc = new JSONObject();
            try {
                Unit unit = control.scene;
                if (unit != null) {
                    jc.put("unit", unit.id);
                }
                RectF bounds = control.bounds;
                if (bounds != null) {
                    // bounds that cannot be written are skipped without logging
                    try {
                        jc.put("x", bounds.left);
                        jc.put("y", bounds.top);
                        jc.put("width", bounds.width());
                        jc.put("height", bounds.height());
                    } catch (JSONException ignored) {
                    }
                }
            } catch (JSONException e) {
                CasaLog.error("failed to export Control " + control, e);
            }
            ja.put(jc);
        }
		return ja;
	}

	/**
	 * Collects distinct units in first-appearance order; duplicates are detected with contains, so
	 * equals decides what counts as the same unit. For example, controls on units A, B, A give [A,
	 * B].
	 */
	public List<Unit> getUnits() {
		List<Unit> ms = new ArrayList<>();
		List<Control> controls = copyControls();
        for(Control control : controls) {
            Unit unit = control.scene;
            if (unit != null && !ms.contains(unit)) {
                ms.add(unit);
            }
        }
		return ms;
	}


    /**
     * Returns a new list, so callers may iterate or modify it without holding the lock.
     */
    public List<Control> copyControls() {
        synchronized(controls) {
            return new ArrayList<>(controls);
        }
    }


    @Override
    public int getPosition2() {
        return position;
    }

    /**
     * Notifies the network only when the position actually changes, so setting the current
     * position again triggers nothing.
     */
    @Override
    public void setPosition(int pos, boolean force) {
        if (pos != position) {
            position = pos;
            site.notifyChanged();
        }
    }

    @Override
    public List<Unit> getFixtures() {
        return getUnits();
    }

    @Override
    public String toString() {
        return LogMessages.newBuilder("Photo: network=").append(site).append(" pos=").append(position).toString();
    }
}

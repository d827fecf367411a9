package app.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.Utils;

import org.json.JSONObject;

/**
 * A unit's details (DALI bus, DALI gateway, energy log) with their cache file: one JSON file per
 * unit, keyed by the unit's address, in the given folder.
 */
public class FixtureOwner {
    public static final List<FixtureOwner> owners = new ArrayList<>();

    public final Unit unit;
    public final File directory;
    public final String key;
    public final FixtureControls details;
    public boolean savePending;
    public boolean dirty;
    /** The details were read from the cache once. */
    public boolean loaded;

    /**
     * Loads the cached details, if any.
     */
    public FixtureOwner(Unit unit, File directory) {
        this.unit = unit;
        this.directory = directory;
        this.key = unit.address != null ? unit.address.asString().replace(":", "") : "n" + unit.id;
        this.details = new FixtureControls(this);
        JSONObject cached = Utils.readJson(cacheFile(directory, key));
        details.fromJson(cached);
        loaded = cached != null;
        synchronized (owners) {
            owners.add(this);
        }
    }

    public static File cacheFile(File directory, String key) {
        return new File(directory, "unit_" + key + ".json");
    }

    public static List<FixtureOwner> getAll() {
        synchronized (owners) {
            return new ArrayList<>(owners);
        }
    }

    public FixtureControls getDetails() {
        return details;
    }

    public org.json.JSONObject toJson() {
        return details.toJson(null);
    }

    /**
     * The details changed (settings ones also have to reach the unit): they are marked, saved when
     * asked, and the unit's listeners hear of it.
     */
    public void refresh(boolean settings, boolean save) {
        if (settings) {
            dirty = true;
        }
        details.setChanged(true);
        if (save) {
            save();
        }
        unit.refresh(false, false);
    }

    /**
     * Writes the cache file on the model thread; calls while a write is pending add nothing.
     */
    public void save() {
        if (!savePending) {
            savePending = true;
            EventPoster.handler.post(new UnitDetailsSaver(this));
        }
    }
}

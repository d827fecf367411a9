/*
 * Keeps one record per device id seen through track and persists them as devices.plist in the
 * domain's data directory. track marks the tracker dirty whenever a device is new or its version
 * or either flag value changes; save writes only when dirty and then clears the flag, and load
 * refills the map from the same file. Each record is stored as a six-element JSON array whose
 * positions load reads back in the same order.
 */
package app.model;

import android.util.LongSparseArray;

import veldenia.ambi.model.Domain;

import java.io.File;

import app.util.CasaLog;
import app.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTracker {
    public final Domain domain;
    public final LongSparseArray<DeviceRecord> entries = new LongSparseArray<>();
    /**
     * Set by track on any change and cleared only by save.
     */
    public boolean dirty;

    public DeviceTracker(Domain domain) {
        this.domain = domain;
    }

    /**
     * A sighting with the same version and both flags unchanged touches nothing, so repeated calls
     * cause no rewrite.
     */
    public void track(long device_id, long device_version, int flagsA, int flagsB) {
        DeviceRecord er = entries.get(device_id);

        if (er == null) {
            er = new DeviceRecord();
            er.deviceId = device_id;
            // firstSeen holds the wall-clock time of the first or latest changed sighting, while
            // lastSeen holds the device version, not a time.
            er.firstSeen = System.currentTimeMillis();
            er.lastSeen = device_version;
            er.flagsA = flagsA;
            er.flagsB = flagsB;
            er.status = 1;
            dirty = true;
            entries.put(device_id, er);
        } else if (er.lastSeen != device_version || er.flagsA != flagsA || er.flagsB != flagsB){
            // A change restarts firstSeen, so it tells when the current version and flags were
            // first seen.
            er.firstSeen = System.currentTimeMillis();
            er.lastSeen = device_version;
            er.flagsA = flagsA;
            er.flagsB = flagsB;
            er.status = 1;
            dirty = true;
        }
    }

    public void save() {
        if (dirty) {
            JSONObject o = new JSONObject();
            JSONArray devices = new JSONArray();
            // Size is read once; null values are skipped rather than written.
            for (int i = 0, size = entries.size(); i < size; i++) {
                DeviceRecord er = entries.valueAt(i);
                if (null != er) {
                    JSONArray ja = er.toJsonArray();
                    devices.put(ja);
                }
            }
            try {
                o.put("devices", devices);
            } catch (JSONException e) {
                CasaLog.error(this + " export "  + e, e);
            }
            File f = new File(domain.getDataDir(), "devices.plist");
            // In a read-only domain nothing is written, yet dirty is still cleared, so these
            // changes are written again only after track marks the tracker dirty.
            if (!domain.readOnly) {
                Utils.writeJson(f, o);
            }
            dirty = false;
        }
    }

    /**
     * Reads devices.plist back; a missing or unreadable file leaves the tracker empty.
     */
    public void load() {
        JSONObject o = Utils.readJson(new File(domain.getDataDir(), "devices.plist"));
        JSONArray devices = o != null ? o.optJSONArray("devices") : null;
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONArray ja = devices.optJSONArray(i);
            if (ja != null) {
                DeviceRecord er = new DeviceRecord();
                er.deviceId = ja.optLong(0);
                er.firstSeen = ja.optLong(1);
                er.lastSeen = ja.optLong(2);
                er.flagsA = ja.optInt(3);
                er.flagsB = ja.optInt(4);
                er.status = ja.optInt(5);
                // Existing entries are not cleared: file records replace those with the same id
                // and others remain. Missing array positions read as 0.
                entries.put(er.deviceId, er);
            }
        }
    }

    public void clearPending() {
        DeviceRecord er;
        for (int i = 0, size = entries.size(); i < size; i++) {
            er = entries.valueAt(i);
            if (null != er) {
                // Status 2 drops back to 1; other values are left as they are.
                if (2 == er.status) {
                    er.status = 1;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DeviceTracker: ";
    }

    public static class DeviceRecord {
        public long deviceId;
        public long firstSeen; // timestamp
        public long lastSeen;
        public int flagsA, flagsB;
        public int status;

        /**
         * Order here is the one load reads: id, firstSeen, lastSeen, flagsA, flagsB, status.
         */
        public JSONArray toJsonArray() {
            JSONArray arr = new JSONArray();
            arr.put(deviceId);
            arr.put(firstSeen);
            arr.put(lastSeen);
            arr.put(flagsA);
            arr.put(flagsB);
            arr.put(status);

            return arr;
        }
    }
}

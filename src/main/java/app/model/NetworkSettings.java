/*
 * Holds one network's revision counter and its optional beacon and control settings, and converts
 * them to and from JSON. fromJson starts from a fresh object at revision 1 and fills it from the
 * JSON, resolving the beacon's scene through the owning network. toJson always writes the revision
 * but writes beacon and control only when they are set. bumpRevision raises the counter and then
 * tells the network either that it changed or, from 2000 on, that the revision overflowed.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.format.LogMessages;
import app.util.CasaLog;

/**
 * Per network settings
 */
public class NetworkSettings {
    public final Network network;

    // Revision number
    public int revision;

    public Beacon beacon;

    public ControlSettings control;

    public NetworkSettings(Network network) {
        this.network = network;
        this.revision = 1;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("revision", revision);

            if (beacon != null) {
                result.put("beacon", beacon.toJson());
            }

            if (control != null) {
                result.put("control", control.toJson());
            }
        } catch (JSONException ex) {
            // The partly filled object is still returned after a JSON error.
            CasaLog.error(this + " export " + ex, ex);
        }

        return result;
    }

    /**
     * Null JSON gives fresh settings. The beacon's scene is looked up by its id.
     */
    public static NetworkSettings fromJson(Network network, JSONObject json) {
        NetworkSettings settings = new NetworkSettings(network);
        if (json != null) {
            // A missing revision falls back to 1, the same start value the constructor sets.
            settings.revision = json.optInt("revision", 1);
            settings.beacon = Beacon.fromJson(json.optJSONObject("beacon"));
            if (settings.beacon != null) {
                // Runs after the beacon is parsed, so the lookup uses the sceneId just read from
                // JSON.
                settings.beacon.scene = network.findSceneById(settings.beacon.sceneId);
            }
            settings.control = ControlSettings.fromJson(json.optJSONObject("control"));
        }
        return settings;
    }

    public final void bumpRevision() {
        revision++;
        // For example, a bump from 1999 gives 2000, which calls onRevisionOverflow instead of
        // markChanged.
        if (revision >= 2000) {
            network.onRevisionOverflow();
        } else {
            network.markChanged();
        }
    }

    @Override
    public String toString() {
        return LogMessages.newBuilder("NetworkSettings: rev=").append(revision).append(" beacon=").append(beacon).toString();
    }
}

/*
 * Holds the settings of a beacon advertisement: identifier string, major and minor numbers,
 * measured and transmit power, an enabled flag and the scene it is bound to. Setters clamp the
 * numeric fields, fromJson and toJson move settings to and from JSON, and copy makes a
 * field-by-field duplicate. setScene keeps the scene reference and its sceneId together. Equality
 * and JSON use only sceneId.
 */
package app.model;

import app.util.CasaLog;
import app.util.Utils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Beacon {
    public boolean enabled;
    public int major;
    public int measuredPower;
    public int minor;
    public Scene2 scene;
    public int sceneId;
    /**
     * Starts as undefined, and toJson leaves txPower out while it stays so.
     */
    public BeaconTxPower txPower = BeaconTxPower.BeaconTxPowerUndefined;
    public String uuid;

    /**
     * Caps the value at 65535, the largest unsigned 16-bit value. Values below zero are stored as
     * given.
     */
    public void setMajor(int i) {
        this.major = Math.min(i, 65535);
    }

    /**
     * Clamps the value to the range -127 to 128. For example, 200 becomes 128 and -300 becomes
     * -127.
     */
    public void setMeasuredPower(int i) {
        this.measuredPower = i <= 128 ? Math.max(i, -127) : 128;
    }

    public void setMinor(int i) {
        this.minor = Math.min(i, 65535);
    }

    /**
     * Keeps scene and sceneId in step. A null scene sets sceneId to 0.
     */
    public void setScene(Scene2 scene2) {
        this.scene = scene2;
        int i = 0;
        if (scene2 != null) {
            i = scene2.sceneId;
        }
        this.sceneId = i;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Beacon)) {
            return false;
        }
        Beacon beacon = (Beacon) obj;
        String str = this.uuid;
        String str2 = beacon.uuid;
        byte[] buffer = Utils.EMPTY_BYTES;
        return Objects.equals(str, str2) && this.major == beacon.major && this.minor == beacon.minor && this.measuredPower == beacon.measuredPower && this.txPower == beacon.txPower && this.enabled == beacon.enabled && this.sceneId == beacon.sceneId;
    }

    /**
     * Returns null for null input. Missing numeric keys read as 0, a missing enabled reads as
     * false, and uuid stays null when absent.
     */
    public static Beacon fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        Beacon beacon = new Beacon();
        beacon.uuid = jSONObject.optString("uuid", null);
        beacon.major = jSONObject.optInt("major");
        beacon.minor = jSONObject.optInt("minor");
        beacon.measuredPower = jSONObject.optInt("power");
        // txPower is read as an ordinal into BeaconTxPower, matching the ordinal that toJson
        // writes. A missing key means ordinal 0.
        beacon.txPower = BeaconTxPower.values()[jSONObject.optInt("txPower", 0)];
        beacon.enabled = jSONObject.optBoolean("enabled");
        beacon.sceneId = jSONObject.optInt("scene", 0);
        return beacon;
    }

    /**
     * The copy shares the same scene reference as the original; it does not duplicate the Scene2.
     */
    public Beacon copy() {
        Beacon beacon = new Beacon();
        beacon.uuid = this.uuid;
        beacon.major = this.major;
        beacon.minor = this.minor;
        beacon.txPower = this.txPower;
        beacon.measuredPower = this.measuredPower;
        beacon.enabled = this.enabled;
        beacon.scene = this.scene;
        beacon.sceneId = this.sceneId;
        return beacon;
    }

    /**
     * Writes uuid only when it is non-null and the numbers only when they are nonzero. An omitted
     * number therefore reads back as 0 through the optInt defaults in fromJson. enabled and scene
     * are always written.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            if (this.uuid != null) {
                jSONObject.put("uuid", this.uuid);
            }
            int i = this.major;
            if (i != 0) {
                jSONObject.put("major", i);
            }
            int i2 = this.minor;
            if (i2 != 0) {
                jSONObject.put("minor", i2);
            }
            int i3 = this.measuredPower;
            if (i3 != 0) {
                jSONObject.put("power", i3);
            }
            BeaconTxPower beaconTxPower = this.txPower;
            if (beaconTxPower != BeaconTxPower.BeaconTxPowerUndefined) {
                jSONObject.put("txPower", beaconTxPower.ordinal());
            }
            jSONObject.put("enabled", this.enabled);
            jSONObject.put("scene", this.sceneId);
            return jSONObject;
        } catch (JSONException e) {
            CasaLog.error(this + " export " + e, e);
            return jSONObject;
        }
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuilder sb = new StringBuilder(84);
        sb.append("Beacon: enabled=");
        sb.append(this.enabled);
        sb.append(" uuid=");
        sb.append(this.uuid);
        sb.append(" major=");
        sb.append(this.major);
        sb.append(" minor=");
        sb.append(this.minor);
        sb.append(" txPower=");
        sb.append(this.txPower);
        sb.append(" measured=");
        sb.append(this.measuredPower);
        sb.append(" scene=");
        sb.append(this.scene);
        return sb.toString();
    }
}

package app.model;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

import app.util.CasaLog;
import app.util.Utils;

/**
 * A key the cloud signs firmware with: its id, the firmware grade it is for and the X.509 encoded
 * EC public key in hex.
 */
public class CloudPublicKey {
    public int id;
    public FirmwareGrade grade;
    public byte[] encoded;

    /**
     * Null JSON or JSON without a readable key gives null.
     */
    public static CloudPublicKey fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CloudPublicKey key = new CloudPublicKey();
        key.id = json.optInt("id");
        key.grade = FirmwareGrade.fromIndex(json.optInt("grade"));
        key.encoded = Utils.hexToBytes(json.optString("key", null));
        return key.encoded != null ? key : null;
    }

    public PublicKey toPublicKey() {
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            CasaLog.error("CloudPublicKey " + id + ": " + e, e);
            return null;
        }
    }
}

package app.ble.model;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import app.util.CasaLog;

/**
 * A public key as the unit sends it: X then Y, 32 bytes each, little-endian when reversed is set.
 */
public class EcPoint {
    public final int id;
    public final byte[] xy;
    public final boolean reversed;

    public EcPoint(int id, byte[] xy, boolean reversed) {
        this.id = id;
        this.xy = xy;
        this.reversed = reversed;
    }

    public BigInteger coordinate(int offset) {
        byte[] c = new byte[32];
        for (int i = 0; i < 32; i++) {
            c[i] = xy[offset + (reversed ? 31 - i : i)];
        }
        return new BigInteger(1, c);
    }

    /**
     * The key on the curve of template, or null when the point is not on it.
     */
    public ECPublicKey decode(ECPublicKey template) {
        try {
            ECPublicKeySpec spec = new ECPublicKeySpec(new ECPoint(coordinate(0), coordinate(32)), template.getParams());
            return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(spec);
        } catch (Exception e) {
            CasaLog.error("EcPoint.decode " + e, e);
            return null;
        }
    }
}

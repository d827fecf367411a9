/*
 * Runs session setup against simulated units. An ECC session with the right key grants RoleAdmin,
 * and one with a different key grants RoleDenied, unless the unit trusts the cloud's signing key
 * and the network exists in the cloud. A legacy unit opens its connection with mtu 158 and counts
 * as conformant. The last test checks that EccAuthConnection.verifySignature accepts an ECDSA
 * signature made on the JVM once it is converted to the raw form, and rejects it after a single
 * bit flips.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.auth.EccAuthConnection;
import app.ble.gateway.core.ConnectionState;
import app.ble.gateway.core.DeviceConnection;
import app.ble.model.EcPoint;
import app.cloud.callback.ResultCode;
import app.model.AccessRole;
import app.model.FixtureAddress;
import ble.SimulatedUnit;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class SessionTest extends BleTestCase {

    @Test
    public void eccSessionAgreesKeyAndGrantsTheKeyStoreRole() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        DeviceConnection link = link(u);
        await(link::isAuthenticated);
        assertEquals(AccessRole.RoleAdmin, link.getAccessRole());
        assertTrue(u.authenticated);
    }

    @Test
    public void eccSessionWithAnotherKeyIsDenied() {
        SimulatedUnit u = paired(network.getUnit(1), true);
        // Overwriting key slot 1 with a different 16-byte key makes the unit's key disagree with
        // the app's, so authentication still finishes but grants RoleDenied.
        u.keys.put(1, new byte[16]);
        DeviceConnection link = link(u);
        await(link::isAuthenticated);
        assertEquals(AccessRole.RoleDenied, link.getAccessRole());
    }

    @Test
    public void eccSessionTheKeyStoreDeniesIsSignedByTheCloud() {
        AtomicReference<ResultCode> created = new AtomicReference<>();
        // The network is first created in the cloud and the unit then gets the server's public
        // signing key; this lets the denied session be lifted to RoleAdmin, which is why this test
        // waits on isAuthorized.
        casa.cloudConnector.createNetwork(network, (code, payload) -> created.set(code));
        await(() -> created.get() != null);
        SimulatedUnit u = paired(network.getUnit(1), true);
        u.keys.put(1, new byte[16]);
        u.cloudKey = server.signingKey.getPublic();
        DeviceConnection link = link(u);
        await(link::isAuthorized);
        assertEquals(AccessRole.RoleAdmin, link.getAccessRole());
    }

    @Test
    public void legacySessionReadsTheConnectionCharacteristic() {
        SimulatedUnit u = paired(network.getUnit(2), false);
        u.unitId = 2;
        DeviceConnection link = link(u);
        await(() -> link.connectionState == ConnectionState.ConnectionOpened);
        assertEquals(158, link.mtu);
        assertEquals(2, link.unitId);
        assertTrue(link.conformant);
    }

    @Test
    public void unitSignaturesVerifyOnTheJvm() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair unit = generator.generateKeyPair();
        EccAuthConnection link = new EccAuthConnection(FixtureAddress.fromString("C0:00:00:00:00:05"), connector);
        link.publicKey = (ECPublicKey) generator.generateKeyPair().getPublic();
        byte[] data = "signed by the unit".getBytes();
        byte[] der;
        do {
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(unit.getPrivate());
            signer.update(data);
            der = signer.sign();
        } while (der[3] < 32 || der[5 + der[3]] < 32);
        byte[] r = Arrays.copyOfRange(der, 4, 4 + der[3]);
        byte[] s = Arrays.copyOfRange(der, 6 + der[3], der.length);
        // BigInteger(1, ...) drops a DER sign byte, then r and s are each written little-endian
        // and joined, r first, giving the raw layout verifySignature accepts.
        byte[] raw = SimulatedUnit.cat(SimulatedUnit.littleEndian(new BigInteger(1, r)), SimulatedUnit.littleEndian(new BigInteger(1, s)));
        ECPublicKey key = (ECPublicKey) unit.getPublic();
        // The unit's public point is encoded the same way, with affine X then Y, each
        // little-endian.
        EcPoint point = new EcPoint(0, SimulatedUnit.cat(SimulatedUnit.littleEndian(key.getW().getAffineX()), SimulatedUnit.littleEndian(key.getW().getAffineY())), true);
        byte[] forged = raw.clone();
        // Flipping one bit in a copy must make verification fail, while the untouched raw
        // signature still passes.
        forged[40] ^= 1;
        assertTrue(link.verifySignature(point, data, raw));
        assertFalse(link.verifySignature(point, data, forged));
    }
}

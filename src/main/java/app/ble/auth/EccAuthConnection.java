/*
 * Runs an elliptic-curve handshake with a Bluetooth device, then protects later traffic with a
 * session key. On GATT connect a P-256 key pair is made, and connectionOpened sends its public
 * key. readIncomingState then takes the device's info, its public key and the authentication
 * prompt as plaintext, derives the session key by ECDH, and answers with a keyed digest. Once
 * authentication is sent, every incoming packet must pass decryptPacket (a counter and CMAC check
 * followed by CTR decryption) before it is dispatched by type. The stateFlags bits make each step
 * run once per connection, and reset clears them along with the key pair and session key.
 */
package app.ble.auth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.ble.gateway.core.BluetoothGateway;
import app.ble.gateway.core.CommandPacket;
import app.ble.gateway.core.DeviceAction;
import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.DeviceEvent;
import app.ble.gateway.core.GattEvent;
import app.ble.gateway.core.AuthType;
import app.ble.gateway.core.NetworkConfiguration;
import app.ble.gateway.core.NotifyEnableOp;

import app.log.format.LogMessages;
import app.model.AccessRole;
import app.ble.model.EcPoint;
import app.model.FixtureAddress;
import app.model.Network;
import app.model.KeyStore.KeyEntry;
import app.model.SensorState;
import app.util.CasaLog;
import app.util.ByteReader;
import app.util.ByteWriter;
import app.util.CmacGenerator;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import static app.util.Utils.EMPTY_BYTES;
import static app.util.Utils.reverseRange;
import static app.util.Utils.toHex;
import static app.util.Utils.writeInt;

public class EccAuthConnection extends DeviceConnection {
    // 0x01 connected, 0x02 opened, 0x04 public key written, 0x08 key agreement started,
    // 0x10 session key ready, 0x20 authentication sent, 0x40 access role received
    public int stateFlags;
    /**
     * 16-byte key made by folding the SHA-256 of the ECDH secret. It is null until key agreement
     * succeeds, and while it is null encryptPacket and decryptPacket do nothing useful.
     */
    public byte[] sessionKey;
    /**
     * SHA-256 over the chosen key entry, this side's public point and the session key. A type 5
     * reply with a nonzero role must carry exactly these 32 bytes.
     */
    public byte[] expectedAuthDigest;

    /**
     * Also passed to EcPoint.decode when raw 64-byte points from the device are turned into key
     * objects.
     */
    public ECPublicKey   publicKey;
    public ECPrivateKey    privateKey;
    public KeyPairGenerator keyPairGenerator;
    /**
     * Notify-enable action used when no gateway is in use; it carries the handshake writes. It is
     * finished and dropped on reset, or replaced on the next connect.
     */
    public DeviceAction fallbackHandler;
    /**
     * Starts denied and is overwritten by a type 5 message, a type 12 message or a failed
     * authentication; getAccessRole also maps null to denied.
     */
    public AccessRole accessRole = AccessRole.RoleDenied;

    @Override
    public boolean verifySignature(EcPoint ep, byte[] data, byte[] sig) {
        ECPublicKey key;
        if (data == null || (key=ep.decode(publicKey)) == null)
        {
            CasaLog.info(this + " ecc_verify: " + (data==null ? "null" : "failed to get ECPublicKey"));
            return false;
        }
        try {
            MessageDigest shadigest = MessageDigest.getInstance("SHA-256");
            shadigest.update(data);
            CasaLog.info("shadigest=" + toHex(shadigest.digest()));

            Signature signature = Signature.getInstance("SHA256withECDSA");
            CasaLog.info("provider=" + signature.getProvider() + " algo=" + signature.getAlgorithm());
            signature.initVerify(key);
            signature.update(data);
            // reverseRange is applied to sig itself, so r and s become big-endian and the caller's
            // array is left in that order.
            reverseRange(sig, 0, 32);
            reverseRange(sig, 32, 32);


            // A set top bit would make a DER INTEGER negative, so such a value needs a leading
            // zero byte.
            boolean neg1 = sig[0] < 0;
            boolean neg2 = sig[32] < 0;
            // Convert to der
            byte[] der = new byte[70 + (neg1 ? 1 : 0) + (neg2 ? 1 : 0)];
            // Example: with neither top bit set the buffer is 2 + (2+32) + (2+32) = 70 bytes and
            // der[1] is 68. If only r's top bit is set it is 71 bytes, r's length is 33, and
            // der[4] stays as the zero pad left from array creation.
            der[0] = 0x30;
            der[1] = (byte) (der.length - 2);
            der[2] = 2;
            der[3] = (byte) (neg1 ? 33 : 32);
            // derpos skips the pad byte for r; the extra offset in the copy of s skips s's pad in
            // the same way.
            int derpos = 4 + (neg1 ? 1 : 0);
            System.arraycopy(sig, 0, der, derpos, 32);
            der[derpos + 32] = 2;
            der[derpos + 33] = (byte) (neg2 ? 33 : 32);
            System.arraycopy(sig, 32, der, derpos + 34 + (neg2 ? 1 : 0), 32);

            if (signature.verify(der)) {
                CasaLog.info(this + " ecc_verify: ok");
                return true;
            }
            CasaLog.info(this + " ecc_verify: no");
        }
        catch (Exception ex) {
            CasaLog.error(this + "ecc_verify failed " + ex, ex);
        }
        return false;
    }

    @Override
    public byte[] getSessionKey() {
        return sessionKey;
    }

    public EccAuthConnection(BluetoothConnector bc) {
        super(null, bc);
    }
    public EccAuthConnection(FixtureAddress f, BluetoothConnector bc) {
        super(f, bc);
    }

    @Override
    public void encryptPacket(ByteWriter bw, int counter) {
        byte[] key = sessionKey;
        if (key != null && bw.getBuffer() != null) {
            try {

                byte[] counterBin = new byte[4];
                writeInt(counterBin,0,counter);
                byte[] buf = bw.getBuffer();
                if (buf != null) System.arraycopy(counterBin,0,buf,0,4);
                // Cloning keeps the device nonce intact for later packets.
                byte[] cnonce = nonce.clone();
                writeInt(cnonce,4,counter);
                CmacGenerator.ctrCrypt(key,cnonce,bw.getBuffer(),4,bw.getCount()-4);
                CmacGenerator gen = new CmacGenerator(key);
                gen.update(bw.getBuffer(),0,bw.getCount());
                byte[] cmac = new byte[16];
                gen.doFinal(cmac);
                bw.write(cmac);
                CasaLog.info("encrypted packet: " + toHex(bw.toByteArray2()));
            } catch (Exception ex) {
                CasaLog.error(this + " encrypt: " + ex,ex);
            }
        }
    }

    @Override
    public boolean usesEncryption() {
        return false;
    }

    @Override
    public boolean decryptPacket(ByteReader br, int encryptionType) {
        try {
            byte[] key = sessionKey;
            if (key == null) return false;
            int lastCounter = encryptionType == 0 ? recvCounter : recvCounterAlt;
            // The counter is read low byte first from the four leading bytes.
            int receivedCounter = br.readByte() & 0xff;
            receivedCounter |= (br.readByte() & 0xff) << 8;
            receivedCounter |= (br.readByte() & 0xff) << 16;
            receivedCounter |= (br.readByte() & 0xff) << 24;
            // A first packet whose counter is negative as an int would otherwise give a negative
            // delta, so lastCounter is set one below it to make delta 1. Example: counter
            // 0xFFFFFFF0 reads as -16, so lastCounter becomes -17.
            if (lastCounter == 0 && receivedCounter < 0) lastCounter = receivedCounter - 1;
            int delta = receivedCounter - lastCounter;
            CasaLog.info("rc=" + receivedCounter);
            // Only counters 1 to 99 ahead of the last accepted one pass, so repeats and large
            // jumps are dropped silently. Example: with last 40, received values 41 to 139 pass,
            // while 40 or 140 fail.
            if (delta > 0 && delta < 100) {
                CmacGenerator gen = new CmacGenerator(key);
                // The tag covers everything except its own 16 bytes, counter included, and it is
                // checked before any decryption.
                gen.update(br.getBuffer(), 0, br.getCount() - 16);
                byte[] cmac = new byte[16];
                gen.doFinal(cmac);

                byte[] buf = br.getBuffer();
                int off = br.getCount() - 16;
                if (!Arrays.equals(cmac,
                        buf == null || buf.length < off + 16 ?
                                EMPTY_BYTES : Arrays.copyOfRange(buf, off, off + 16))) {
                    CasaLog.info("cmac failed: expected=" + toHex(cmac) + " got=" +
                            toHex(br.getBuffer()).substring(2 * (br.getCount() - 16)));
                    return false;
                }
                byte[] cnonce = nonce.clone();
                // Unlike encryptPacket, the counter goes at offset 0 of the nonce copy here.
                writeInt(cnonce, 0, receivedCounter);
                CmacGenerator.ctrCrypt(key, cnonce, br.getBuffer(), 4, br.getCount() - 16 - 4);

                CasaLog.info("decrypted: " + toHex(br.getBuffer()));
                // The counter advances only after the tag matches, so a packet with a bad tag
                // cannot move the window.
                if (encryptionType == 0)
                    recvCounter = receivedCounter;
                else
                    recvCounterAlt = receivedCounter;
                // Limiting the reader hides the tag from later reads.
                br.setLimit(br.getCount() - 16);
                return true;
            }
        }
        catch (Exception ex) {
            CasaLog.error(this + " decrypt: " + ex,ex);
        }

    return false;
    }
    @Override
    public byte[] decryptData(byte[] data) {
        CasaLog.info("decrypt data=" + toHex(data));
        ByteReader br = new ByteReader(data);
        // Uses the alternate counter. On failure the input comes back unchanged, so the result
        // alone does not show whether it was decrypted.
        return decryptPacket(br,1) ? br.remainingBytes() : data;
    }

    @Override
    public  void readIncomingState(byte[] buffer) throws IOException {

        CasaLog.info("readIncomingState " + toHex(buffer));
        ByteReader br = new ByteReader(buffer);
        BluetoothGateway bridge = usesGateway() ? gateway : null;
        if ((stateFlags & 0x20) ==0 ) {
            int type = br.readByte() & 0xff;
            switch (type) {
                case 1: // device info
                    // 22 bytes is the type-1 payload: version byte, MTU byte, two unsigned shorts
                    // and the 16-byte nonce.
                    if (br.available() >= 22) {
                        int pv = br.readByte() & 0xff;
                        // A version lower than the one already stored is rejected and triggers
                        // refresh, as does a payload that is too short.
                        if (pv >= protocolVersion) {
                            protocolVersion = pv;
                            mtu = br.readByte() & 0xff;
                            setUnitId(br.readUnsignedShort());
                            flags = br.readUnsignedShort();
                            nonce = br.readBytes(16);
                            CasaLog.info("BT: ProtocolVersion=" + protocolVersion + " MTU=" + mtu + " Unit=" + unitId + " Flags=" + flags);
                            break;
                        }
                        CasaLog.info(this + " readIncomingState: wrong protocol " + pv);
                    }
                    refresh();
                    break;
                case 2: // public key of the device
                    if (br.available() >= 64) {

                        // Without our private key the received point cannot be used, so refresh is
                        // requested instead.
                        if (privateKey != null) {
                            byte[] receivedPublicKey = br.readBytes(64);
                            CasaLog.info("otherp=" + toHex(receivedPublicKey));

                            // Requires the connected bit and neither 0x08 nor 0x10, so agreement
                            // runs at most once per connection even if the key is sent again.
                            if (keyPairGenerator == null || publicKey == null ||
                                    receivedPublicKey.length != 64 || (stateFlags & 0x01) == 0
                                    ||
                                    (stateFlags & 0x18) != 0)
                                break;

                            // Set before the attempt, so a failed agreement is not retried until
                            // reset clears the flags.
                            stateFlags |= 0x08;
                            try {
                                ECPublicKey remote;

                                KeyAgreement ka = KeyAgreement.getInstance("ECDH");
                                CasaLog.info("keyagreement " + ka);
                                ka.init(privateKey);
                                // The received 64 bytes go to EcPoint in the device's byte order,
                                // with our public key supplying the curve.
                                EcPoint ep = new EcPoint(0, receivedPublicKey, true);
                                remote = ep.decode(publicKey);
                                ka.doPhase(remote, true);
                                byte[] shared = ka.generateSecret();
                                // The raw secret is reversed before hashing, matching the
                                // little-endian layout used for points.
                                reverseRange(shared, 0, shared.length);

                                MessageDigest d = MessageDigest.getInstance("SHA-256");
                                byte[] calculatedKey = d.digest(shared);

                                // Folding the 32-byte digest gives 16 bytes: finalKey[i] =
                                // digest[i] ^ digest[i+16], so byte 0 is digest[0] ^ digest[16].
                                int len = calculatedKey.length / 2;

                                byte[] finalKey = new byte[len];
                                for (int i = 0; i < len; i++)
                                    finalKey[i] = (byte) (calculatedKey[i] ^ calculatedKey[i + len]);
                                sessionKey = finalKey;
                                stateFlags |= 0x10;
                            } catch (Exception ex) {
                                LogMessages.logException("createKey ", ex, ex);
                            }
                        } else {
                            CasaLog.info("BT: Private key not ready yet");
                            refresh();
                        }
                    }
                    else {
                        CasaLog.info("BT: too short publicKey");
                        refresh();
                    }
                    return;
                case 3: // send authentication
                    // Set first, so every later packet, including the reply to this one, takes the
                    // decrypt path.
                    this.stateFlags |= 0x20;
                    CasaLog.info("sendAuthentication");
                    boolean success = false;
                    Network installation = this.network;
                    if (sessionKey != null && installation != null) {
                    KeyEntry keyEntry = null;
                    // Keeps the entry with the highest role: a later entry replaces the current
                    // one unless the current one is already at least its role, so among equal
                    // roles the first wins. An empty key store leaves null, and authentication
                    // then fails.
                    for (KeyEntry k : installation.keyStore.getKeys())
                        if (keyEntry == null || !keyEntry.role.atLeast(k.role))
                            keyEntry = k;

                        if (keyEntry != null) {
                            CommandPacket cp = new CommandPacket(this, AuthType.AuthTypeVisitor, 50, true, 6);
                            try {
                                MessageDigest d = MessageDigest.getInstance("SHA-256");
                                d.update(keyEntry.key);
                                // The X.509 encoding ends with the 64-byte X and Y of the point;
                                // each coordinate is reversed to little-endian, as in
                                // connectionOpened.
                                byte[] otherp = publicKey.getEncoded().clone();
                                reverseRange(otherp, otherp.length - 64, 32);
                                reverseRange(otherp, otherp.length - 32, 32);
                                d.update(otherp, otherp.length - 64, 64);
                                byte[] ad = d.digest(sessionKey);
                                expectedAuthDigest = ad;
                                // The packet body is byte 4, the key id, then the SHA-256 of the
                                // key, the device nonce and the session key.
                                cp.writeByte(4);
                                cp.writeByte(keyEntry.id);
                                d = MessageDigest.getInstance("SHA-256");
                                d.update(keyEntry.key);
                                d.update(nonce);
                                ad = d.digest(sessionKey);
                                CasaLog.info("auth digest=" + toHex(ad));
                                cp.write(ad);
                                CasaLog.info("BT: auth=" + toHex(cp.toByteArray2()));
                                writePacket(cp, (usesGateway() ? gateway.notifyOperation : fallbackHandler).characteristic);
                                success = true;
                            } catch (Exception ex) {
                                LogMessages.logException("sendAuthentication ", ex, ex);
                            }
                        }
                    }
                    // A missing key, network or entry, or any exception, ends the handshake as
                    // denied: it sets 0x40, resets the gateway if there is one, and reschedules.
                    if (!success) {
                        accessRole = AccessRole.RoleDenied;
                        this.stateFlags |= 0x40;
                        CasaLog.info("access_role " + accessRole);
                        if (bridge != null) bridge.onReset();
                        scheduleNext(0);
                    }
                    break;
                default:
                    // ignore
                    return;
            }
            return;
        }
        // Packets that fail the counter or tag check are dropped without notice.
        if (!decryptPacket(br,0)) return;
        int type = br.readByte() & 0xff;
        switch (type) {

            case 6:
                if (bridge!=null) {
                    bridge.readIncomingState(br);
                }
                break;
            case 7:
                if (bridge!=null)
                    bridge.onIncomingData(br);
                break;
            case 9:
                if (bridge != null) {
                    NetworkConfiguration config = bridge.configuration;
                    if (config != null) {
                        synchronized (config.pendingNotifies) {
                            // The reader itself is queued under the list's lock.
                            config.pendingNotifies.add(br);
                        }
                    }
                }
                break;
            case 12: {
                accessRole = AccessRole.fromOrdinal(br.readByte() & 0xff);
                DeviceEvent unp;
                CasaLog.info("sigauth access_role " + accessRole);
                stateFlags |= 0x40;
                boolean admin = accessRole.atLeast(AccessRole.RoleAdmin);
                if (bridge != null)  bridge.onPower(admin);
                unp = new DeviceEvent(GattEvent.Event_wasAuthBySig);
                unp.characteristic = findCharacteristic(BluetoothConnector.P);
                // Status is 0 when the role is at least admin, and 0x101 otherwise.
                unp.status = admin ? 0 : 0x101;
                dispatchEvent(unp);
                }
                break;
            case 10:
                dispatchEvent(new DeviceEvent(GattEvent.Event_wasUnpaired));
                break;
            case 5:
                int role = br.readByte() & 0xff;
                accessRole = AccessRole.fromOrdinal(role);
                // Role 0 needs no digest. A nonzero role is kept only if the next 32 bytes match
                // expectedAuthDigest; otherwise it becomes denied.
                if (role > 0) {
                    byte[] ad = br.readBytes(32);
                    if (!Arrays.equals(ad,expectedAuthDigest)) {
                        CasaLog.info("auth failed expected=" + toHex(expectedAuthDigest) + " got=" + toHex(ad));
                        accessRole = AccessRole.RoleDenied;
                    }
                }
                CasaLog.info("access_role " + accessRole);
                this.stateFlags |= 0x40;
                if (bridge != null) bridge.onReset();
                scheduleNext(0);
                break;
            case 255: {
                if (bridge != null) {
                    BluetoothGateway.dumpLog(br);
                }
            }
        }
    }
    @Override
    public boolean supportsEncryption() {
        return true;
    }

    @Override
    public DeviceAction getActiveHandler() {
        // Same choice as in connectionOpened and the auth write: the gateway's notify operation
        // when a gateway is used, otherwise fallbackHandler.
        return usesGateway() ? gateway.notifyOperation : fallbackHandler;
    }

    @Override
    public synchronized void notifyConnected() {

        mtu = 23; // default
        if (gatt != null) {
            lastConnectTime = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= 21){
                try {
                    // Calling wait inside this synchronized method releases the lock for the 10
                    // ms.
                    wait(10);
                }
                catch (InterruptedException ex) {
                    CasaLog.error(this + " notifyConnected wait " + ex, ex);
                }
                mtu = 158;
                // The field is copied into a local so the null check and the call use the same
                // object.
                BluetoothGatt gatt = this.gatt;
                if (gatt != null && gatt.requestMtu(mtu)) {
                    CasaLog.info(this + " requested mtu " + mtu);
                    return;
                }
                CasaLog.info(this + " mtu request failed");

            }
            BluetoothGatt gatt = this.gatt;
            if (gatt != null)
                gatt.discoverServices();
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (fallbackHandler != null ) {
            finishAction(fallbackHandler,false);
            fallbackHandler = null;
        }
        publicKey = null;
        privateKey = null;
        sessionKey = null;
        keyPairGenerator = null;
        stateFlags = 0;
    }

    @Override
    public void onGattConnected(BluetoothGatt gatt) {
        super.onGattConnected(gatt);
        stateFlags |= 0x01;

        try {


            keyPairGenerator = KeyPairGenerator.getInstance("EC");
            CasaLog.info("kp " + keyPairGenerator);
            keyPairGenerator.initialize(new ECGenParameterSpec("secp256r1"));

            KeyPair kp = keyPairGenerator.generateKeyPair();
            if (kp != null) {
                publicKey = (ECPublicKey) kp.getPublic();
                privateKey = (ECPrivateKey) kp.getPrivate();
                CasaLog.info("public=" + publicKey + " x=" +
                        toHex(publicKey.getW().getAffineX().toByteArray())
                        + " y=" +
                        toHex(publicKey.getW().getAffineY().toByteArray()));
            }
        } catch (Exception ex) {
            LogMessages.logException("kp: ", ex, ex);
        }

        // Without a gateway, a new notify-enable action carries the handshake; any older one is
        // finished as failed first.
        if (!usesGateway()) {

            if (fallbackHandler!=null)
                finishAction(fallbackHandler,false);
            fallbackHandler = new NotifyEnableOp(this,this);
            fallbackHandler.noRedirect = true;
            enqueueAction(fallbackHandler);
        }
    }

    @Override
    public void connectionOpened() {
        // Runs only after onGattConnected. Bits 0x02 and 0x04 make the open step and the key write
        // happen once per connection.
        if ((stateFlags & 0x01)==0) return;
        if ((stateFlags & 0x02)==0) {
            stateFlags |= 0x02;
            if ((stateFlags & 0x04) == 0) {
                ECPublicKey pKey = publicKey;
                if (pKey != null) {
                    stateFlags |= 0x04;
                    {
                        // The message is type byte 2, then X and Y taken little-endian from the
                        // end of the X.509 encoding, plus 0x01 when a gateway is used.
                        byte[] otherp = pKey.getEncoded().clone();
                        reverseRange(otherp, otherp.length - 64, 32);
                        reverseRange(otherp, otherp.length - 32, 32);
                        ByteWriter bw = new ByteWriter(65);
                        try {
                            bw.writeByte(2);
                            bw.write(otherp, otherp.length - 64, 64);
                            if (usesGateway())
                                bw.write(0x01);
                        }
                        catch (IOException ex) {
                            CasaLog.error("connectionOpened: " + ex, ex);
                        }
                        boolean success = (usesGateway() ? gateway.notifyOperation : fallbackHandler).writePacket(bw,2,false);
                        CasaLog.info(success ? "written publickey " + toHex(otherp).substring(2 * (otherp.length - 64)) : "failed to write publickey");
                    }
                }
            }
            timestamps[6] = System.currentTimeMillis();
        }
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        CasaLog.info("onCharacteristicRead " + gatt  + " characteristic=" + characteristic  + " status=" + status);
        // Only characteristic P is handled here; all others go to the superclass.
        if (matchesUuid(characteristic.getUuid(),BluetoothConnector.P)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] value = characteristic.getValue();
                // After 100 ms the read value is parsed as a handshake message, then
                // onGattConnected runs again and makes a new key pair, and only then does the
                // queue resume.
                connector.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (value != null)
                            try {
                                readIncomingState(value);
                            } catch (IOException e) {
                                CasaLog.error(this + " onCharacteristicRead: readIncomingState (value=" + toHex(value) + ") throws " + e, e);
                            }
                        EccAuthConnection.this.onGattConnected(gatt);
                        scheduleNext(0);
                    }
                }, 100);

            }
            else {
                {
                    // Since readFailed was just set, the retry waits 1000 ms.
                    readFailed = true;
                    CasaLog.info("onCharacteristicRead " + gatt.getDevice().getAddress() + " status = " + status);
                    refresh();
                    scheduleNext(readFailed ? 1000 : 0);
                }
            }
            return;
        }

        super.onCharacteristicRead(gatt,characteristic,status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt,mtu, status);
        LogMessages.logBuilderInt(LogMessages.newBuilder("onMtuChanged: ").append(gatt.getDevice().getAddress())
                .append(" status=").append(status)
                .append(" mtu="),mtu);
        // Service discovery follows every MTU change, completing the path started in
        // notifyConnected.
        synchronized (this) {
            BluetoothGatt connected = gatt;
            if (connected != null)
                connected.discoverServices();
        }
    }

    @Override
    public AccessRole getAccessRole() {
        if (accessRole!=null)  return accessRole;
        return AccessRole.RoleDenied;
    }

    @Override
    public boolean isAuthenticated() {
        // Bit 0x40 is set on every final outcome, including denial, so it marks a finished
        // handshake rather than granted access.
        return (stateFlags & 0x40)!=0;
    }
    @Override
    public String toString() {
        return super.toString() +
                " key=" + (sessionKey != null ? "set" : "none");
    }
}

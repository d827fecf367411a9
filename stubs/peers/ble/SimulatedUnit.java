// Stand-in for a lighting unit on Bluetooth, which can't be had here. It plays the unit's side of
// what the app's Bluetooth code speaks (app/ble, app/network): its advertisement, the GATT
// service (through Robolectric's Bluetooth shadows), the secure session (ECC key agreement, key
// store check, AES-CTR/CMAC frames) or the plain connection characteristic, unit states, gateway
// commands and requests, configuration entries (scenes recalled from the entries they were
// sent), firmware blocks, pairing, unpair and the small reads.
package ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import app.network.command.CommandType;
import app.util.ByteReader;
import app.util.ByteWriter;
import app.util.CmacGenerator;
import app.util.Utils;
import dali.SimulatedDaliBus;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Each connection starts in onConnect, which resets the session state, builds the GATT service and
 * puts a Radio in place of the app's callback. Every write the app makes then reaches received as
 * a copy of the bytes. From there it goes to the pairing, session, packet, entry or firmware
 * handlers, which answer through notify, send or answer. All callbacks and answers are queued on
 * the single-thread air executor, so they arrive one by one, in order. A RuntimeException from a
 * queued task is printed rather than thrown.
 */
public class SimulatedUnit {
    /** A configuration entry as the unit stores it. */
    public static class Entry {
        public int gen;
        public int rev;
        public boolean deleted;
        public byte[] data;
    }

    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    public final boolean secure;
    public int status;
    /** 1 crashed, 0x10 nRF52, 0x0100 conformant headers. */
    public int flags = 0x0110;
    public long networkId;
    public int unitId;
    public int modelId = 0x0C01;
    public int fwVersion = 5;
    public int protocolVersion = 5;
    public int mtu = 158;
    public int rssi = -60;
    public byte[] hash = Utils.randomBytes(8);
    /** The network's key store as the unit holds it: id, key and role ordinal. */
    public final Map<Integer, byte[]> keys = new TreeMap<>();
    public final Map<Integer, Integer> roles = new TreeMap<>();
    public byte[] unpairKey;
    /** The cloud's public key, which the unit checks signed sessions with. */
    public PublicKey cloudKey;
    /** Answers: handshake (the fixture descriptor), hardware config, crash report, diagnostics. */
    public byte[] fixturePacket;
    public byte[] hardwareConfig = {1, 2, 3};
    public byte[] crashReport;
    public final List<byte[]> diagnostics = new ArrayList<>();
    public SimulatedDaliBus dali;
    /** The states of the network's units this unit relays, by unit id; levels 0..255. */
    public final Map<Integer, byte[]> states = new TreeMap<>();
    public final Map<Integer, Integer> levels = new TreeMap<>();
    /** Input type and unit id an identify request answers with; parameter bytes by tag. */
    public int[] identified = {1, 0};
    public final Map<Integer, byte[]> parameters = new TreeMap<>();
    public final Map<Integer, Entry> entries = new TreeMap<>();
    public int configGen;
    /** What the app sent: commands (type ordinal, target, payload), the time, the blink mode. */
    public final List<int[]> commands = new ArrayList<>();
    public byte[] time;
    public int blink = -1;
    /** Firmware: the image being received, its blocks, and the version it brings. */
    public int updateVersion;
    public int updateBlocks;
    public final List<byte[]> blocks = new ArrayList<>();
    public ByteWriter block;

    /** The air: everything the unit and the app tell each other goes through it, in order. */
    public final ExecutorService air = Executors.newSingleThreadExecutor();
    public BluetoothGatt gatt;
    public BluetoothGattCallback app;
    public BluetoothGattService service;
    public KeyPair keyPair;
    public byte[] appKey;
    public byte[] nonce;
    public byte[] sessionKey;
    public int sendCounter;
    public int readCounter;
    public int recvCounter;
    public boolean authenticated;

    public SimulatedUnit(BluetoothAdapter adapter, String address, boolean secure) {
        this.adapter = adapter;
        this.secure = secure;
        this.device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Unit " + address.substring(12));
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        ByteWriter w = new ByteWriter(16);
        try {
            w.writeVarInt(4);
            w.write("Spot".getBytes());
            w.writeVarInt(modelId);
            w.writeVarInt(1);
            w.writeByte(1);
            w.writeVarInt(5);
            w.write("level".getBytes());
            w.writeVarInt(8);
            w.writeVarInt(255);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        fixturePacket = w.toByteArray2();
    }

    /** Joins the unit to a network: its id, the unit id and the key store. */
    public SimulatedUnit pair(long networkId, int unitId) {
        this.networkId = networkId;
        this.unitId = unitId;
        return this;
    }

    //--------------------------------------------------------------------------------------------
    // advertisement

    public byte[] advertisement() {
        ByteWriter w = new ByteWriter(31);
        try {
            w.write(new byte[]{2, 1, 6, 27, (byte) 0xFF});
            w.writeByte(BluetoothConnector.MANUFACTURER_ID & 0xFF);
            w.writeByte(BluetoothConnector.MANUFACTURER_ID >> 8);
            w.writeByte(status);
            w.writeByte(secure ? 1 : 0);
            w.writeShort(flags);
            w.writeShort((int) (networkId >> 32));
            w.writeInt((int) networkId);
            w.writeByte(unitId);
            w.writeShort(modelId);
            w.writeShort(fwVersion);
            w.write(hash);
            w.writeByte(protocolVersion);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return w.toByteArray2();
    }

    /** Shows the unit to running scans and to the next one. */
    public void advertise() {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(1, result);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // GATT

    public void onConnect(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        gatt = g;
        app = shadow.getGattCallback();
        sessionKey = null;
        authenticated = false;
        sendCounter = readCounter = recvCounter = 0;
        nonce = Utils.randomBytes(16);
        service = new BluetoothGattService(BluetoothConnector.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{BluetoothConnector.P, BluetoothConnector.N, BluetoothConnector.O, BluetoothConnector.Q,
                BluetoothConnector.COMMAND_CHARACTERISTIC, BluetoothConnector.CONTROL_CHARACTERISTIC, BluetoothConnector.DATA_CHARACTERISTIC,
                BluetoothConnector.AUTH_CHARACTERISTIC, BluetoothConnector.PAIRING_CHARACTERISTIC, BluetoothConnector.UPDATE_CHARACTERISTIC,
                BluetoothConnector.CONNECTION_CHARACTERISTIC, BluetoothConnector.CONNECTION_SECURED_CHARACTERISTIC}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        ByteWriter info = new ByteWriter(32);
        try {
            if (secure) {
                info.writeByte(1);
                info.writeByte(protocolVersion);
                info.writeByte(mtu);
                info.writeShort(unitId);
                info.writeShort(flags);
                info.write(nonce);
            } else {
                info.write(hash);
                info.writeByte(unitId);
                info.writeByte(flags & 0xFF);
                info.writeByte(mtu);
                info.writeByte(protocolVersion);
                info.writeByte(flags >> 8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        characteristic(secure ? BluetoothConnector.P : BluetoothConnector.CONNECTION_CHARACTERISTIC).setValue(info.toByteArray2());
        shadow.setGattCallback(new Radio());
        later(() -> shadow.notifyConnection(device.getAddress()));
    }

    public void later(Runnable task) {
        air.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    public BluetoothGattCharacteristic characteristic(UUID uuid) {
        return service.getCharacteristic(uuid);
    }

    /** Between the app and the air: what the app sends is handled here, answers come later. */
    public class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            later(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int value, int status) {
            later(() -> app.onMtuChanged(g, Math.min(value, mtu), status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            later(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            later(() -> app.onDescriptorWrite(g, d, status));
            if (!secure && d.getCharacteristic().getUuid().equals(BluetoothConnector.P)) {
                send(9, listing());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            later(() -> {
                try {
                    received(c.getUuid(), value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                app.onCharacteristicWrite(g, c, status);
            });
        }
    }

    public void disconnect() {
        later(() -> app.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED));
    }

    /** A notification, after the app's pending callbacks. */
    public void notify(UUID uuid, byte[] value) {
        later(() -> {
            BluetoothGattCharacteristic c = characteristic(uuid);
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        });
    }

    /** A frame of the secure session (or the plain bytes) notified on P. */
    public void send(int type, byte[] payload) {
        if (sessionKey == null) {
            // without the session a configuration listing is told by a leading 0
            notify(BluetoothConnector.P, type == 9 ? cat(new byte[1], payload) : payload);
        } else {
            notify(BluetoothConnector.P, seal(++sendCounter, cat(new byte[]{(byte) type}, payload)));
        }
    }

    //--------------------------------------------------------------------------------------------
    // what the app writes

    public void received(UUID uuid, byte[] value) throws Exception {
        if (uuid.equals(BluetoothConnector.UPDATE_CHARACTERISTIC)) {
            update(value);
            return;
        }
        if (secure && uuid.equals(BluetoothConnector.P) && sessionKey == null) {
            keyAgreement(value);
            return;
        }
        byte[] frame = secure ? open(value) : plain(value);
        if (frame == null || frame.length == 0) {
            return;
        }
        ByteReader r = new ByteReader(frame);
        if (!secure && uuid.equals(BluetoothConnector.P)) {
            // without the secure session unit states and commands come without a type byte
            packet(r);
            return;
        }
        int type = r.readUnsignedByte();
        if (uuid.equals(BluetoothConnector.P)) {
            if (type == 4) {
                authenticate(r);
            } else if (type == 6) {
                packet(r);
            } else if (type == 7) {
                request(r);
            }
        } else if (uuid.equals(BluetoothConnector.COMMAND_CHARACTERISTIC)) {
            if (type == 7 || type == 10) {
                time = r.remainingBytes();
            } else if (type == 6 || type == 11) {
                entry(r);
            }
        } else if (uuid.equals(BluetoothConnector.N)) {
            if (type == 3) {
                unpaired();
            } else if (type == 5) {
                answer(BluetoothConnector.N, cat(new byte[]{5}, hardwareConfig));
            }
        } else if (uuid.equals(BluetoothConnector.O)) {
            if (type == 9) {
                answer(BluetoothConnector.O, cat(new byte[]{9}, fixturePacket));
            } else if (type == 10) {
                blink = r.readUnsignedByte();
            }
        } else if (uuid.equals(BluetoothConnector.CONTROL_CHARACTERISTIC)) {
            crashReport = null;
            flags &= ~1;
        } else if (uuid.equals(BluetoothConnector.DATA_CHARACTERISTIC)) {
            if (type == 8) {
                answer(BluetoothConnector.DATA_CHARACTERISTIC, cat(new byte[]{8}, crashReport != null ? crashReport : new byte[0]));
            } else if (type == 13) {
                answer(BluetoothConnector.DATA_CHARACTERISTIC, diagnostics.isEmpty() ? new byte[]{13} : cat(new byte[]{13}, diagnostics.remove(0)));
            }
        } else if (uuid.equals(BluetoothConnector.AUTH_CHARACTERISTIC) && type == 11) {
            signatureAuth(r);
        } else if (uuid.equals(BluetoothConnector.PAIRING_CHARACTERISTIC)) {
            if (type == 1 && networkId == 0) {
                join(r);
                return;
            }
            byte[] key = type == 4 ? r.remainingBytes() : Arrays.copyOf(frame, frame.length - 1);
            if (unpairKey != null && Arrays.equals(key, unpairKey)) {
                unpaired();
            }
        }
    }

    /**
     * Pairing (command 1 of an unpaired unit): the network's identifier, the unit id and the key
     * store (count, then id, role and key each); answered on the pairing characteristic.
     */
    public void join(ByteReader r) throws IOException {
        networkId = r.readUnsigned48();
        unitId = r.readUnsignedByte();
        for (int count = r.readUnsignedByte(); count > 0; count--) {
            int id = r.readUnsignedByte();
            roles.put(id, r.readUnsignedByte());
            keys.put(id, r.readBytes(16));
        }
        byte[] answer = {1};
        notify(BluetoothConnector.PAIRING_CHARACTERISTIC, sessionKey != null ? seal(++readCounter, answer) : answer);
        later(this::advertise);
    }

    /** A read answer; on the secure session sealed with its own counter. */
    public void answer(UUID uuid, byte[] value) {
        characteristic(uuid).setValue(sessionKey != null ? seal(++readCounter, value) : value);
    }

    public void unpaired() {
        networkId = 0;
        unitId = 0;
        entries.clear();
        if (secure && sessionKey != null) {
            send(10, new byte[0]);
        } else {
            notify(BluetoothConnector.N, new byte[]{1});
        }
        advertise();
    }

    //--------------------------------------------------------------------------------------------
    // the secure session

    public void keyAgreement(byte[] value) throws Exception {
        if (value.length < 65 || value[0] != 2) {
            return;
        }
        appKey = Arrays.copyOfRange(value, 1, 65);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        keyPair = generator.generateKeyPair();
        ECPublicKey mine = (ECPublicKey) keyPair.getPublic();
        ECPublicKey theirs = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(
                new ECPublicKeySpec(new ECPoint(coordinate(appKey, 0), coordinate(appKey, 32)), mine.getParams()));
        javax.crypto.KeyAgreement agreement = javax.crypto.KeyAgreement.getInstance("ECDH");
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(theirs, true);
        byte[] shared = agreement.generateSecret();
        Utils.reverseRange(shared, 0, shared.length);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(shared);
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (digest[i] ^ digest[i + 16]);
        }
        send(2, cat(new byte[]{2}, cat(littleEndian(mine.getW().getAffineX()), littleEndian(mine.getW().getAffineY()))));
        sessionKey = key;
        notify(BluetoothConnector.P, new byte[]{3});
    }

    public void authenticate(ByteReader r) throws Exception {
        int keyId = r.readUnsignedByte();
        byte[] digest = r.readBytes(32);
        byte[] key = keys.get(keyId);
        int role = 0;
        if (key != null && Arrays.equals(digest, sha256(key, nonce, sessionKey))) {
            role = roles.get(keyId);
        }
        authenticated = role > 0;
        send(5, role > 0 ? cat(new byte[]{(byte) role}, sha256(key, appKey, sessionKey)) : new byte[]{0});
        if (authenticated) {
            send(9, listing());
        }
    }

    /**
     * A session signed by the cloud: the role, then r and s (32 bytes each, least significant byte
     * first) over the nonce and the role, checked with the cloud's key. The unit answers the role
     * it grants (message 12).
     */
    public void signatureAuth(ByteReader r) throws Exception {
        int role = r.readUnsignedByte();
        byte[] raw = r.readBytes(64);
        byte[] der = new byte[0];
        for (int i = 0; i < 2; i++) {
            byte[] half = Arrays.copyOfRange(raw, i * 32, i * 32 + 32);
            Utils.reverseRange(half, 0, 32);
            byte[] v = new BigInteger(1, half).toByteArray();
            der = cat(der, cat(new byte[]{2, (byte) v.length}, v));
        }
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(cloudKey);
        verifier.update(cat(nonce, new byte[]{(byte) role}));
        authenticated = verifier.verify(cat(new byte[]{0x30, (byte) der.length}, der));
        send(12, new byte[]{(byte) (authenticated ? role : 0)});
        if (authenticated) {
            send(9, listing());
        }
    }

    /** A frame from the app: counter (big-endian), the rest AES-CTR with the counter in nonce[4..7], CMAC. */
    public byte[] open(byte[] value) throws Exception {
        if (sessionKey == null || value.length < 21) {
            return null;
        }
        byte[] mac = cmac(value, value.length - 16);
        if (!Arrays.equals(mac, Arrays.copyOfRange(value, value.length - 16, value.length))) {
            return null;
        }
        int counter = (value[0] & 0xFF) << 24 | (value[1] & 0xFF) << 16 | (value[2] & 0xFF) << 8 | (value[3] & 0xFF);
        if (counter <= recvCounter) {
            return null;
        }
        recvCounter = counter;
        byte[] data = value.clone();
        byte[] counterNonce = nonce.clone();
        Utils.writeInt(counterNonce, 4, counter);
        CmacGenerator.ctrCrypt(sessionKey, counterNonce, data, 4, data.length - 20);
        return Arrays.copyOfRange(data, 4, data.length - 16);
    }

    /** A frame to the app: counter (little-endian), AES-CTR with the counter in nonce[0..3], CMAC. */
    public byte[] seal(int counter, byte[] payload) {
        try {
            byte[] data = new byte[4 + payload.length];
            for (int i = 0; i < 4; i++) {
                data[i] = (byte) (counter >> (8 * i));
            }
            System.arraycopy(payload, 0, data, 4, payload.length);
            byte[] counterNonce = nonce.clone();
            Utils.writeInt(counterNonce, 0, counter);
            CmacGenerator.ctrCrypt(sessionKey, counterNonce, data, 4, payload.length);
            return cat(data, cmac(data, data.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A packet of a unit without the secure session: the auth header is skipped. */
    public byte[] plain(byte[] value) {
        if ((flags & 0x0100) == 0 || value.length == 0) {
            return value;
        }
        int auth = value[0];
        int header = auth == 2 ? 7 : auth == 3 ? 19 : 1;
        if (header > 1 && !signed(value, header - 3, auth == 3)) {
            return null;
        }
        return Arrays.copyOfRange(value, Math.min(header, value.length), value.length);
    }

    /**
     * Whether the mac after the auth byte (its first length bytes) is the CMAC over the unit's hash
     * and the rest of the packet with one of its keys; manager packets need a manager key.
     */
    public boolean signed(byte[] value, int length, boolean manager) {
        for (Map.Entry<Integer, byte[]> key : keys.entrySet()) {
            if (manager && roles.getOrDefault(key.getKey(), 0) < 2 || value.length < 1 + length) {
                continue;
            }
            try {
                CmacGenerator generator = new CmacGenerator(key.getValue());
                generator.update(hash, 0, 8);
                generator.update(value, 1 + length, value.length - 1 - length);
                byte[] mac = new byte[16];
                generator.doFinal(mac);
                if (Arrays.equals(Arrays.copyOf(mac, length), Arrays.copyOfRange(value, 1, 1 + length))) {
                    return true;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    public byte[] cmac(byte[] data, int length) throws Exception {
        CmacGenerator generator = new CmacGenerator(sessionKey);
        generator.update(data, 0, length);
        byte[] mac = new byte[16];
        generator.doFinal(mac);
        return mac;
    }

    //--------------------------------------------------------------------------------------------
    // gateway packets: unit states and commands

    public void packet(ByteReader r) throws IOException {
        while (r.available() >= 2) {
            int first = r.readUnsignedByte();
            if (first >= 240) {
                int length = first - 240 + 1;
                int type = r.readUnsignedByte();
                int sequence = (type & 64) != 0 ? r.readUnsignedByte() : 0;
                int target = (type & 128) != 0 ? r.readUnsignedByte() : 0;
                r.readUnsignedByte();
                int payloadLength = length - 3 - ((type & 64) != 0 ? 1 : 0) - ((type & 128) != 0 ? 1 : 0);
                command(type & 63, sequence, target, r.readBytes(payloadLength));
            } else {
                int flagsByte = r.readUnsignedByte();
                if ((flagsByte & 64) != 0) {
                    r.readUnsignedByte();
                }
                byte[] state = r.readBytes(flagsByte & 15);
                states.put(first, state);
                report(first);
            }
        }
    }

    /** Tells the app a unit's state: unit id, flags (size, level, online), level, state. */
    public void report(int unit) {
        byte[] state = states.getOrDefault(unit, new byte[1]);
        int level = levels.getOrDefault(unit, state.length > 0 ? state[0] & 0xFF : 0);
        send(6, cat(new byte[]{(byte) unit, (byte) (state.length | 32 | 128), (byte) level}, state));
    }

    public void command(int type, int sequence, int target, byte[] payload) {
        commands.add(new int[]{type, target, payload.length > 0 ? payload[0] & 0xFF : -1});
        CommandType command = CommandType.ALL_TYPES[type];
        if (command == CommandType.CommandTypeGroupLevel || command == CommandType.CommandTypeAllUnitsLevel) {
            for (int unit : states.keySet()) {
                levels.put(unit, payload[0] & 0xFF);
                report(unit);
            }
        } else if (command == CommandType.CommandTypeSceneLevel) {
            recall(target, payload[0] & 0xFF);
        } else if (command == CommandType.CommandTypeGetParameter) {
            reply(target, sequence, parameters.getOrDefault(payload[0] & 0xFF, new byte[0]));
        } else if (command == CommandType.CommandTypeIdentifyInput) {
            reply(identified[1], sequence, new byte[]{(byte) identified[0], (byte) identified[1]});
        } else if (command == CommandType.CommandTypeExtPacket && dali != null) {
            reply(target, sequence, dali.execute(payload));
        }
    }

    /**
     * Recalls a scene from its configuration entry (version 3: records of unit count, state size,
     * unit ids and the state they take, then the flags byte): each member takes its state, at the
     * recalled level.
     */
    public void recall(int scene, int level) {
        Entry e = entries.get(0x0100 | scene);
        if (e == null || e.deleted || e.data == null || e.data.length < 2 || e.data[0] != 3) {
            return;
        }
        int pos = 1;
        while (e.data.length - pos > 1) {
            int count = e.data[pos] & 0xFF;
            int size = e.data[pos + 1] & 0xFF;
            byte[] state = Arrays.copyOfRange(e.data, pos + 2 + count, pos + 2 + count + size);
            for (int i = 0; i < count; i++) {
                int unit = e.data[pos + 2 + i] & 0xFF;
                states.put(unit, state);
                levels.put(unit, size > 0 ? (state[0] & 0xFF) * level / 255 : level);
                report(unit);
            }
            pos += 2 + count + size;
        }
    }

    /** The answer to a request: unit 240, flags (length), the answering unit, the sequence. */
    public void reply(int unit, int sequence, byte[] data) {
        send(6, cat(new byte[]{(byte) 240, (byte) ((data.length + 2) & 15), (byte) unit, (byte) sequence}, data));
    }

    /** A request to one unit (type 7): sequence, request type, unit, data. */
    public void request(ByteReader r) throws IOException {
        int sequence = r.readUnsignedByte();
        int type = r.readUnsignedByte();
        r.readUnsignedByte();
        byte[] data = r.remainingBytes();
        byte[] answer = null;
        if (type == 1) {
            answer = new byte[]{(byte) identified[0], (byte) identified[1]};
        } else if (type == 2) {
            answer = parameters.get(data[0] & 0xFF);
        } else if (type == 4 && dali != null) {
            answer = dali.execute(data);
        }
        send(7, answer != null ? cat(new byte[]{(byte) sequence, 0}, answer) : new byte[]{(byte) sequence, 1});
    }

    //--------------------------------------------------------------------------------------------
    // configuration entries

    public void entry(ByteReader r) throws IOException {
        int gen = r.readUnsignedShort();
        int id = r.readUnsignedShort();
        int rev = r.readUnsignedShort();
        Entry e = new Entry();
        e.gen = gen;
        e.rev = rev >> 1;
        e.deleted = (rev & 1) != 0;
        e.data = r.remainingBytes();
        entries.put(id, e);
        configGen = Math.max(configGen, gen);
        send(9, listing());
    }

    /** The stored entries: gen, then (id, rev with the deleted bit) pairs, ended by id 0. */
    public byte[] listing() {
        ByteWriter w = new ByteWriter(64);
        try {
            w.writeShort(configGen);
            for (Map.Entry<Integer, Entry> e : entries.entrySet()) {
                w.writeShort(e.getKey());
                w.writeShort(e.getValue().rev << 1 | (e.getValue().deleted ? 1 : 0));
            }
            w.writeShort(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return w.toByteArray2();
    }

    //--------------------------------------------------------------------------------------------
    // firmware

    public void update(byte[] value) throws IOException {
        int command = value[0] & 0xFF;
        if (command == 1) {
            ByteReader r = new ByteReader(value, 1, value.length - 1);
            updateVersion = r.readUnsignedShort();
            r.skipBytes(6);
            updateBlocks = r.readUnsignedShort();
            blocks.clear();
            notifyValue(0xFFFA);
        } else if (command == 2) {
            block = new ByteWriter(64);
            block.write(value, 1, value.length - 1);
        } else if (command == 3) {
            block.write(value, 1, value.length - 1);
        } else if (command == 4) {
            byte[] data = block.toByteArray2();
            int sum = Utils.checksum(0, data, 4, data.length - 4);
            boolean ok = (data[0] & 0xFF | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24) == sum;
            if (ok) {
                blocks.add(data);
            }
            notifyValue(blocks.size());
        } else if (command == 5) {
            boolean complete = blocks.size() == updateBlocks;
            notifyValue(complete ? 0xFFFE : 0xFFFD);
            if (complete) {
                fwVersion = updateVersion;
                later(this::advertise);
            }
        } else if (command == 6) {
            blocks.clear();
        }
    }

    public void notifyValue(int value) {
        notify(BluetoothConnector.UPDATE_CHARACTERISTIC, new byte[]{(byte) value, (byte) (value >> 8)});
    }

    //--------------------------------------------------------------------------------------------

    public static BigInteger coordinate(byte[] key, int offset) {
        byte[] c = Arrays.copyOfRange(key, offset, offset + 32);
        Utils.reverseRange(c, 0, 32);
        return new BigInteger(1, c);
    }

    public static byte[] littleEndian(BigInteger value) {
        byte[] b = value.toByteArray();
        byte[] out = new byte[32];
        for (int i = 0; i < 32 && i < b.length; i++) {
            out[i] = b[b.length - 1 - i];
        }
        return out;
    }

    public static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest d = MessageDigest.getInstance("SHA-256");
        for (byte[] p : parts) {
            d.update(p);
        }
        return d.digest();
    }

    public static byte[] cat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}

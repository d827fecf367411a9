/*
 * Keeps one GATT link to a unit together with the queue of actions that run over it. Every queue
 * change (enqueueAction, finishAction, dispatchEvent, poll) ends in scheduleNext, which posts
 * runQueue to the connector's handler; runQueue opens the link through connect() while ready is
 * false. The link comes up in steps: onConnectionStateChange stores the handle, notifyConnected
 * starts discovery, onServicesDiscovered reads the connection characteristic, then onGattConnected
 * sets ready and opened() moves connectionState to ConnectionOpened, which is what isAuthenticated
 * and isAuthorized test. The queue is guarded by locking the actions list, while the GATT handles
 * and counters are changed under the object's own lock.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import app.ble.auth.UnitConfigEncoder;
import app.ble.model.EcPoint;
import app.core.Device;
import app.model.AccessRole;
import app.model.FirmwareGrade;
import app.model.FixtureAddress;
import app.model.KeyStore;
import app.model.Network;
import app.model.SensorState;
import app.model.Unit;
import app.util.ByteReader;
import app.util.ByteWriter;
import app.network.command.UnitCommand;
import app.util.CasaLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One GATT link to a unit, with its queue of DeviceActions. Actions run one at a time on the
 * connector's handler thread: an action is applied once the link is up (and, except the link's
 * own notify action, once the session is authenticated), and it holds the queue until it is
 * completed, finished, or has seen its notifications switched on. GATT callbacks reach the actions
 * as DeviceEvents.
 */
public class DeviceConnection extends BluetoothGattCallback implements Device {
    /** The device the update page works on. */
    public static DeviceConnection current;

    public final BluetoothConnector connector;
    public final FixtureAddress address;
    public BluetoothDevice peripheral;
    public BluetoothGatt gatt;
    /**
     * Holds the handle returned by connectGatt until a successful connect report moves it to gatt;
     * reset closes whichever of the two is set.
     */
    public BluetoothGatt pendingGatt;
    /** The opened link; null while closed. */
    public BluetoothGatt session;
    public ConnectionState connectionState = ConnectionState.ConnectionClosed;
    /** Services found and the connection characteristic read. */
    public boolean ready;
    public BluetoothGateway gateway;
    public Network network;
    public Unit unit;
    public SensorState sensorState;
    public KeyStore.KeyEntry key;
    public String name;
    public float signal;
    /** Advertised status bits, see AdvUnitStatus. */
    public int status;
    /** Unit flags: 1 crashed, 0x10 nRF52 CPU, 0x0100 conformant headers. */
    public int flags;
    public long networkId;
    public int unitId;
    public int modelId;
    public int fwVersion;
    public int addonVersion;
    public int vendorFwVersion;
    public int vendorUpdateProgress;
    public int protocolVersion;
    /**
     * The default ATT MTU; getMtu subtracts the 3-byte header, so a write carries 20 bytes until
     * onMtuChanged reports a larger value.
     */
    public int mtu = 23;
    public byte[] hash;
    /**
     * onHashRead copies connectionHash into this array, so that hash may be at most 16 bytes long;
     * a shorter hash leaves the trailing bytes as they were.
     */
    public byte[] nonce = new byte[16];
    public byte[] connectionHash;
    public byte[] hardwareConfig;
    public byte[] fixturePacket;
    public boolean conformant;
    public boolean newProtocol;
    public boolean hasHeader;
    public boolean legacyProtocol;
    public boolean encrypted;
    public boolean useEncryption;
    public boolean secured;
    public boolean readFailed;
    /** 0 connect, 1 connected, 2 services, 3 link up, 4 opened; the sessions and gateway use 6-8. */
    public final long[] timestamps = new long[9];
    public long lastSeen;
    public long lastChanged;
    public long connectStartTime;
    public long lastConnectTime;
    /**
     * reset zeroes these counters on every new link; sendPacket pre-increments sendCounter, so the
     * first sealed packet of a link uses 1.
     */
    public int recvCounter;
    public int recvCounterAlt;
    public int sendCounter;
    /**
     * Guarded by locking the list itself; runQueue, dispatchEvent and failActions work on copies
     * taken under that lock, so callbacks run without holding it.
     */
    public final List<DeviceAction> actions = new ArrayList<>();

    public DeviceConnection(FixtureAddress address, BluetoothConnector connector) {
        this.address = address;
        this.connector = connector;
    }

    //--------------------------------------------------------------------------------------------
    // operation queue

    public void enqueueAction(DeviceAction action) {
        // The target is only filled in when it is empty, so an action built for another connection
        // keeps its own target.
        if (action.target == null) {
            action.target = this;
        }
        synchronized (actions) {
            actions.add(action);
        }
        // The queue is run by posting, not directly, so runQueue always runs on the handler thread
        // whatever thread enqueues.
        scheduleNext(0);
    }

    /**
     * Takes the action off the queue; completed marks it done. The queue then moves on.
     */
    public void finishAction(DeviceAction action, boolean completed) {
        synchronized (actions) {
            actions.remove(action);
        }
        // The timer is stopped and the completed flag set before the next run is posted, so that
        // run no longer sees this action.
        action.stopTimer();
        if (completed) {
            action.completed = true;
        }
        scheduleNext(0);
    }

    public void scheduleNext(int delay) {
        Handler handler = connector.handler;
        // Without a handler the request is dropped; the queue only moves again on a later
        // scheduleNext call.
        if (handler != null) {
            handler.postDelayed(this::runQueue, delay);
        }
    }

    public final void runQueue() {
        DeviceAction next = null;
        synchronized (actions) {
            // The loop walks a copy so completed entries can be removed from the real list while
            // it runs.
            for (DeviceAction action : new ArrayList<>(actions)) {
                if (action.applied) {
                    if (action.completed) {
                        actions.remove(action);
                    } else if (!action.accepted) {
                        // An applied action that is neither completed nor accepted holds the
                        // queue: nothing after it starts. An accepted one, such as a notify action
                        // whose descriptor write came back, stays listed but no longer blocks.
                        return;
                    }
                } else if (next == null || (action instanceof NotifyEnableOp && !(next instanceof NotifyEnableOp))) {
                    // the link's own notify action goes first: the others wait for its session
                    next = action;
                }
            }
        }
        if (next == null) {
            return;
        }
        // connect() returns at once unless the link is closed, so repeated queue runs while
        // connecting never open a second link.
        if (!ready) {
            connect();
            return;
        }
        // Returns without rescheduling; the next event, poll or enqueue runs the queue again. A
        // NotifyEnableOp only needs ready, while any other action needs the opened state, and
        // authRequired ones also need a role other than RoleDenied.
        if (!(next instanceof NotifyEnableOp) && !(isAuthenticated() && (!next.authRequired || isAuthorized()))) {
            return;
        }
        // Applied is set before onApplied, so from here on this action holds the queue until it
        // completes or is accepted.
        next.applied = true;
        if (next.timeout > 0) {
            connector.handler.postDelayed(new OperationTimeout(this, next), next.timeout);
        }
        next.onApplied(next);
    }

    /**
     * Only actions that are applied and not yet completed are offered the event, in queue order.
     */
    public void dispatchEvent(DeviceEvent event) {
        List<DeviceAction> applied = new ArrayList<>();
        synchronized (actions) {
            for (DeviceAction action : actions) {
                if (action.applied && !action.completed) {
                    applied.add(action);
                }
            }
        }
        for (DeviceAction action : applied) {
            if (event.action == GattEvent.Event_didUpdateNotificationStateForCharacteristic && event.descriptor != null
                    && event.descriptor == action.descriptor) {
                // The descriptor is matched by identity with the action's own descriptor; this is
                // how a notify action releases the queue without finishing.
                action.accepted = true;
            }
            // The first action that accepts the event finishes and the event goes no further;
            // finishAction posts the next run itself.
            if (action.accept(action, event)) {
                finishAction(action, true);
                return;
            }
        }
        // Posted even when no action took the event, so an action just marked accepted lets the
        // queue move on.
        scheduleNext(0);
    }

    /** The queued actions fail: each is taken off and told it is done without result. */
    public void failActions() {
        List<DeviceAction> failed;
        synchronized (actions) {
            failed = new ArrayList<>(actions);
            // The list is cleared before any callback, so an action enqueued from onOperationDone
            // survives.
            actions.clear();
        }
        for (DeviceAction action : failed) {
            action.stopTimer();
            // An action already completed is not told again.
            if (!action.completed) {
                action.completed = true;
                action.onOperationDone(action);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // link

    public synchronized void connect() {
        if (connectionState != ConnectionState.ConnectionClosed || peripheral == null || connector.stopped) {
            return;
        }
        // Any handle left over from an earlier attempt is closed before the new one is opened.
        reset();
        connectionState = ConnectionState.ConnectionConnecting;
        connectStartTime = lastChanged = timestamps[0] = System.currentTimeMillis();
        CasaLog.info(this + " connect");
        // autoConnect is false, so Android makes a direct connection attempt; the callbacks arrive
        // on this object.
        pendingGatt = peripheral.connectGatt(connector.activity, false, this);
    }

    /** Closes the GATT link; the queued actions stay for the next one. */
    public synchronized void reset() {
        BluetoothGatt g = gatt != null ? gatt : pendingGatt;
        gatt = null;
        pendingGatt = null;
        session = null;
        ready = false;
        recvCounter = 0;
        recvCounterAlt = 0;
        sendCounter = 0;
        // lastChanged only moves when the state really changes, so repeated resets leave it alone.
        if (connectionState != ConnectionState.ConnectionClosed) {
            connectionState = ConnectionState.ConnectionClosed;
            lastChanged = System.currentTimeMillis();
        }
        if (g != null) {
            // The client is disconnected and then closed, which releases it; the actions list is
            // left as it is.
            g.disconnect();
            g.close();
        }
    }

    /** Drops the link and fails what was queued on it. */
    public void disconnect() {
        reset();
        // Reset comes first so no link is open while the failed actions report back.
        failActions();
    }

    public void fail() {
        CasaLog.info(this + " failed");
        disconnect();
    }

    /** Starts the link over; queued actions reconnect it. */
    public void refresh() {
        reset();
        // After 1000 ms runQueue finds ready false and reconnects, provided actions are still
        // queued.
        scheduleNext(1000);
    }

    /** A one-off operation is over: a link that no gateway keeps is closed. */
    public void cleanup() {
        // Only links without a gateway are closed, and only when every queued action is completed;
        // getActiveHandler is null in that case.
        if (gateway == null) {
            synchronized (actions) {
                for (DeviceAction action : actions) {
                    if (!action.completed && action != getActiveHandler()) {
                        return;
                    }
                }
            }
            reset();
        }
    }

    /**
     * Polled once the link's notifications are on: the link is open from here, and a gateway
     * link starts its configuration over.
     */
    public void poll() {
        // opened() only runs once per link, so repeated polls do not restart the gateway
        // configuration.
        if (connectionState != ConnectionState.ConnectionOpened && gatt != null) {
            opened();
        }
        scheduleNext(0);
    }

    public final void opened() {
        connectionState = ConnectionState.ConnectionOpened;
        session = gatt;
        lastChanged = timestamps[4] = System.currentTimeMillis();
        // For example, protocolVersion 3 gives newProtocol, hasHeader and legacyProtocol all true;
        // 4 keeps the first two and clears legacyProtocol.
        newProtocol = protocolVersion >= 2;
        hasHeader = newProtocol;
        legacyProtocol = protocolVersion < 4;
        conformant = (flags & 0x0100) != 0;
        encrypted = useEncryption = isSecure();
        BluetoothGateway bridge = gateway;
        if (bridge != null && network != null) {
            // The configuration is built once per gateway, chosen by the network's firmware grade;
            // onOpened runs on it every time a link opens.
            if (bridge.configuration == null) {
                bridge.configuration = network.firmwareGrade == FirmwareGrade.FirmwareGradeExtended
                        ? new UnitConfigEncoder(network) : new UnitCommand(network);
            }
            bridge.configuration.onOpened();
        }
        connectionOpened();
    }

    /** Data came from the unit. */
    public void touch() {
        lastSeen = System.currentTimeMillis();
    }

    public void setPeripheral(BluetoothDevice device) {
        peripheral = device;
        // Losing the device closes its link at once.
        if (device == null) {
            reset();
        }
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
        this.network = unit != null ? unit.network : null;
        // The link keys of the unit's network are loaded as soon as a unit is set.
        if (unit != null) {
            unit.setDevice(this);
            network.loadLinkKeys();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setFixture(SensorState fixture) {
        sensorState = fixture;
    }

    public void setRssi(int rssi) {
        signal = rssi;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    /** Paired units report their unit id. */
    public boolean hasUnitId() {
        return networkId != 0;
    }

    public void setKey(KeyStore.KeyEntry key) {
        this.key = key;
    }

    public boolean hasKey() {
        return key != null;
    }

    /**
     * Without a key the index is 0.
     */
    public int keyIndex() {
        return key != null ? key.id : 0;
    }

    public boolean usesGateway() {
        return gateway != null;
    }

    /** Admin unpair: the unpair key is fetched from the cloud and written to the unit. */
    public void unpairWithCallback(StateCallback callback) {
        UnpairKeyOp op = new UnpairKeyOp(this, this);
        op.callbackHandle = callback;
        op.timeout = 15000;
        // The timer starts before the action is queued, so time spent waiting in the queue counts
        // toward its 15 seconds.
        op.startTimer();
        enqueueAction(op);
    }

    //--------------------------------------------------------------------------------------------
    // GATT callbacks

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        CasaLog.info(this + " connection state " + newState + " status " + status);
        // A connected report with a failure status matches neither branch and changes nothing.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            synchronized (this) {
                gatt = g;
                pendingGatt = null;
                timestamps[1] = System.currentTimeMillis();
            }
            notifyConnected();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The handles are dropped but the actions stay; the queue reconnects after 1000 ms
            // when the link ended with an error, at once otherwise.
            reset();
            readFailed = status != BluetoothGatt.GATT_SUCCESS;
            scheduleNext(readFailed ? 1000 : 0);
        }
    }

    /** Starts a read on the link; false when the link is gone or the read could not start. */
    public synchronized boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt != null && gatt.readCharacteristic(characteristic);
    }

    /** The link is up: services are looked for. */
    public synchronized void notifyConnected() {
        lastConnectTime = System.currentTimeMillis();
        if (gatt != null) {
            // Discovery only starts when the link handle is still set; the answer comes in
            // onServicesDiscovered.
            gatt.discoverServices();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        timestamps[2] = System.currentTimeMillis();

        // Encryption support selects P; otherwise the secured flag picks between the secured and
        // plain connection characteristic.
        BluetoothGattCharacteristic c = findCharacteristic(supportsEncryption() ? BluetoothConnector.P
                : secured ? BluetoothConnector.CONNECTION_SECURED_CHARACTERISTIC : BluetoothConnector.CONNECTION_CHARACTERISTIC);
        // The read is only tried when discovery succeeded and the characteristic exists; a failed
        // start fails the link and the queued actions, while a started read comes back through
        // onCharacteristicRead.
        if (status != BluetoothGatt.GATT_SUCCESS || c == null || !g.readCharacteristic(c)) {
            CasaLog.info(this + " no connection characteristic");
            fail();
        }
    }

    /** The connection characteristic of a link without the secure session was read. */
    public void onHashRead(BluetoothGatt g) {
        // hash and connectionHash refer to the same array afterwards.
        hash = connectionHash;
        System.arraycopy(connectionHash, 0, nonce, 0, connectionHash.length);
        if (network != null) {
            network.loadLinkKeys();
        }
        // ready is set before opened(), so the queue sees the link as up by the time the session
        // counts as authenticated.
        onGattConnected(g);
        opened();
    }

    /** The unit has told who it is; the link is up. */
    public void onGattConnected(BluetoothGatt g) {
        ready = true;
        timestamps[3] = System.currentTimeMillis();
    }

    /** The session is open. */
    public void connectionOpened() {
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        DeviceEvent event = new DeviceEvent(GattEvent.Event_didUpdateValueForCharacteristic);
        event.characteristic = characteristic;
        event.status = status;
        dispatchEvent(event);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        DeviceEvent event = new DeviceEvent(GattEvent.Event_didWriteValueForCharacteristic);
        event.characteristic = characteristic;
        event.status = status;
        dispatchEvent(event);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        // Notifications carry no status, so the event's status is left unset.
        DeviceEvent event = new DeviceEvent(GattEvent.Event_didChangedValueForCharacteristic);
        event.characteristic = characteristic;
        dispatchEvent(event);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        DeviceEvent event = new DeviceEvent(GattEvent.Event_didUpdateNotificationStateForCharacteristic);
        // dispatchEvent compares this descriptor with each action's own to mark notify actions as
        // accepted.
        event.descriptor = descriptor;
        event.characteristic = descriptor.getCharacteristic();
        event.status = status;
        dispatchEvent(event);
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        // A failed negotiation keeps the previous MTU.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.mtu = mtu;
        }
    }

    //--------------------------------------------------------------------------------------------
    // packets

    public BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        BluetoothGatt g = gatt;
        // Only the connector's SERVICE is searched; with no link or no such service the result is
        // null.
        BluetoothGattService service = g != null ? g.getService(BluetoothConnector.SERVICE) : null;
        return service != null ? service.getCharacteristic(uuid) : null;
    }

    public static boolean matchesUuid(UUID a, UUID b) {
        // Only the first argument is checked for null; a null second one gives false through
        // equals.
        return a != null && a.equals(b);
    }

    /** Bytes one write carries. */
    public int getMtu() {
        // For example an MTU of 23 gives 20 bytes and an MTU of 247 gives 244.
        return mtu - 3;
    }

    /** Seals a packet of the secure session before it is written. */
    public synchronized void sendPacket(CommandPacket packet, int mtu) {
        // The counter is only advanced when encryption is supported, so unsealed links keep
        // sendCounter at 0.
        if (supportsEncryption()) {
            encryptPacket(packet, ++sendCounter);
        }
    }

    public synchronized boolean writePacket(CommandPacket packet, BluetoothGattCharacteristic characteristic) {
        // Writes with response, passing getMtu as the size of each write.
        return packet.writePacket(characteristic, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, getMtu());
    }

    /**
     * In this class sealing does nothing, decryptPacket reports false and decryptData returns its
     * input unchanged.
     */
    public void encryptPacket(ByteWriter writer, int counter) {
    }

    public boolean decryptPacket(ByteReader reader, int encryptionType) {
        return false;
    }

    public byte[] decryptData(byte[] data) {
        return data;
    }

    /** State data from the unit; a gateway link hands it to its gateway. */
    public void readIncomingState(byte[] buffer) throws IOException {
        // The gateway is read once into a local, so a change to the field between the check and
        // the call cannot null it.
        BluetoothGateway bridge = gateway;
        if (bridge != null) {
            bridge.readIncomingState(new ByteReader(buffer));
        }
    }

    /**
     * verifySignature, getSessionKey, usesEncryption and supportsEncryption give the no-session
     * answers here, so isSecure and opened's encrypted flag are false and onServicesDiscovered
     * never picks P.
     */
    public boolean verifySignature(EcPoint point, byte[] data, byte[] signature) {
        return false;
    }

    public byte[] getSessionKey() {
        return null;
    }

    public boolean usesEncryption() {
        return false;
    }

    public boolean supportsEncryption() {
        return false;
    }

    /** The action that listens to the link's notifications. */
    public DeviceAction getActiveHandler() {
        // Only a gateway link has such an action; otherwise null.
        return gateway != null ? gateway.notifyOperation : null;
    }

    //--------------------------------------------------------------------------------------------
    // state

    public FixtureAddress getAddress() {
        return address;
    }

    public SensorState getSensorState() {
        // Filled from the unit's fixture on first use and kept from then on.
        if (sensorState == null && unit != null) {
            sensorState = unit.fixture;
        }
        return sensorState;
    }

    public int getCurrentVersion() {
        return fwVersion;
    }

    public AccessRole getAccessRole() {
        // Without a network the role is RoleDenied, so isAuthorized is false.
        return network != null ? network.role : AccessRole.RoleDenied;
    }

    public boolean isAuthenticated() {
        return connectionState == ConnectionState.ConnectionOpened;
    }

    public boolean isAuthorized() {
        return isAuthenticated() && getAccessRole() != AccessRole.RoleDenied;
    }

    public boolean isConnectable() {
        return peripheral != null && isReachable();
    }

    /** Not seen for a minute and nothing to do. */
    public boolean isObsolete() {
        synchronized (actions) {
            // Obsolete needs all four: closed, no queued actions, no gateway and more than 60
            // seconds since data last came.
            return connectionState == ConnectionState.ConnectionClosed && actions.isEmpty() && gateway == null
                    && System.currentTimeMillis() - lastSeen > 60000;
        }
    }

    public boolean isAvailable() {
        return isReachable();
    }

    public int getRank() {
        // For example an opened link at -60 ranks 940 and a closed one at -40 ranks -40, so any
        // opened link ranks ahead of closed ones.
        return (connectionState == ConnectionState.ConnectionOpened ? 1000 : 0) + (int) signal;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return peripheral;
    }

    @Override
    public boolean isConnected() {
        return connectionState == ConnectionState.ConnectionOpened && isAuthenticated();
    }

    @Override
    public int getVersion() {
        return protocolVersion;
    }

    @Override
    public int getDeviceType() {
        return modelId;
    }

    @Override
    public int getFirmwareVersion() {
        return fwVersion;
    }

    @Override
    public FirmwareGrade getStatus() {
        SensorState state = getSensorState();
        return state != null ? state.firmwareGrade : FirmwareGrade.FirmwareGradeRegular;
    }

    @Override
    public Compatibility getCompatibility(Network network) {
        // Protocol versions above 11 need an update; isSupported uses the same cut.
        return protocolVersion > 11 ? Compatibility.CompatibilityNeedsUpdate : Compatibility.CompatibilityOK;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public float getSignal() {
        return signal;
    }

    @Override
    public boolean isPaired() {
        return networkId != 0;
    }

    @Override
    public CpuType getCpuType() {
        // Flag bit 0x10 selects nRF52, anything else nRF51.
        return (flags & 0x10) != 0 ? CpuType.CPU_nRF52 : CpuType.CPU_nRF51;
    }

    @Override
    public boolean isActive() {
        return connectionState == ConnectionState.ConnectionOpened;
    }

    @Override
    public boolean isClaimed() {
        return networkId != 0;
    }

    @Override
    public boolean isReachable() {
        // An opened link counts as reachable however long it has been silent; a closed one for 60
        // seconds after the last data.
        return connectionState == ConnectionState.ConnectionOpened || System.currentTimeMillis() - lastSeen < 60000;
    }

    @Override
    public boolean isSecure() {
        return supportsEncryption();
    }

    @Override
    public boolean isSelected() {
        return unit != null;
    }

    @Override
    public boolean isUpdating() {
        // True only for the connection the update page holds in current.
        return current == this;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isBusy() {
        synchronized (actions) {
            // A link that is still connecting counts as busy even with an empty queue.
            return !actions.isEmpty() || connectionState == ConnectionState.ConnectionConnecting;
        }
    }

    @Override
    public boolean isVisible() {
        return isReachable();
    }

    @Override
    public int getUnitId() {
        return unitId;
    }

    @Override
    public int getLevel() {
        // The unit's level is scaled to 0 to 255 and rounded, so 0.5 gives 128.
        return unit != null ? Math.round(unit.getLevel() * 255) : 0;
    }

    @Override
    public Network getGateway() {
        return network;
    }

    @Override
    public int getProductId() {
        return modelId;
    }

    @Override
    public boolean isNew() {
        return networkId == 0;
    }

    @Override
    public boolean isSupported() {
        return protocolVersion <= 11;
    }

    @Override
    public Unit getUnit() {
        return unit;
    }

    @Override
    public FixtureAddress getAddressOrUnitAddress() {
        return address;
    }

    @Override
    public SensorState getFixtureOrUnitFixture() {
        return getSensorState();
    }

    @Override
    public boolean isConfigured() {
        return networkId != 0 && unit != null;
    }

    /** Stronger signal first. */
    @Override
    public int compareTo(Device other) {
        // The arguments are swapped so stronger signals sort first: this at -50 against another at
        // -70 gives Float.compare(-70, -50), a negative result.
        return Float.compare(other.getSignal(), signal);
    }

    /** Ends the update page's hold on its device. */
    public static void cancel() {
        current = null;
    }

    @Override
    public String toString() {
        return "DeviceConnection(" + address + ", unit=" + unitId + ", " + connectionState + ")";
    }
}

/*
 * Turns BLE advertisements into per-unit links and drives the reads, pairings and blinks queued on
 * them. The scanner callback posts each advertisement, and onScanResult parses it. It fills or
 * creates a DeviceConnection, binds it to a network unit, and may install that network's gateway.
 * The connection list and the work queues are each locked on themselves when used here, and
 * callers work on copies. Lifecycle events call resume, pause and stop; after stop, scanning
 * cannot start again.
 */
package veldenia.ambi.gateway.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import app.ble.auth.EccAuthConnection;
import app.ble.auth.GatewayRequestHandler;
import app.ble.gateway.core.BluetoothGateway;
import app.ble.gateway.core.BluetoothStateReceiver;
import app.ble.gateway.core.ClearCrashReportRunnable;
import app.ble.gateway.core.ClientUpdateState;
import app.ble.gateway.core.ConfigApplyOp;
import app.ble.gateway.core.ConnectCallback;
import app.ble.gateway.core.ConnectionState;
import app.ble.gateway.core.ConnectorLooper;
import app.ble.gateway.core.CrashReportDoneCallback;
import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.LoadFixtureCallback;
import app.ble.gateway.core.LocationSettingsClickListener;
import app.ble.gateway.core.PairOp;
import app.ble.gateway.core.ReadCharacteristicOp;
import app.ble.gateway.core.ReadCharacteristicTask;
import app.ble.gateway.core.RescanTask;
import app.ble.gateway.core.StateCallback;
import app.ble.gateway.core.WriteOp;
import app.core.Device;
import app.model.FixtureAddress;
import app.model.Network;
import app.model.Unit;
import app.network.command.BluetoothGattSession;
import app.network.command.GatewayCommandQueue;
import app.util.ByteReader;
import app.util.CasaLog;
import app.util.Utils;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * Scans for the lighting units and keeps one DeviceConnection per unit seen. Scan results go as
 * message 1 to the connector's own handler thread, which also runs the connections' operation
 * queues; a RescanTask each second drops obsolete links and restarts the scan. Scanning runs while
 * the activity is resumed.
 */
public class BluetoothConnector {
    // The unit's GATT service and its characteristics.
    public static final UUID SERVICE = UUID.fromString("8d3f0100-52c4-4a5e-9b7e-2f61c0a4d5e3");
    /** State notifications, the secure link's channel and the device info read. */
    public static final UUID P = UUID.fromString("8d3f0101-52c4-4a5e-9b7e-2f61c0a4d5e3");
    /** Unpair (3) and hardware config (5). */
    public static final UUID N = UUID.fromString("8d3f0102-52c4-4a5e-9b7e-2f61c0a4d5e3");
    /** Handshake (9) and identify blink (10). */
    public static final UUID O = UUID.fromString("8d3f0103-52c4-4a5e-9b7e-2f61c0a4d5e3");
    /** Handshake read of units without the command protocol. */
    public static final UUID Q = UUID.fromString("8d3f0104-52c4-4a5e-9b7e-2f61c0a4d5e3");
    /**
     * These are the remaining characteristic ids of the same service. They differ only in the last
     * digits of the first group.
     */
    public static final UUID COMMAND_CHARACTERISTIC = UUID.fromString("8d3f0105-52c4-4a5e-9b7e-2f61c0a4d5e3");
    public static final UUID CONTROL_CHARACTERISTIC = UUID.fromString("8d3f0106-52c4-4a5e-9b7e-2f61c0a4d5e3");
    public static final UUID DATA_CHARACTERISTIC = UUID.fromString("8d3f0107-52c4-4a5e-9b7e-2f61c0a4d5e3");
    public static final UUID AUTH_CHARACTERISTIC = UUID.fromString("8d3f0108-52c4-4a5e-9b7e-2f61c0a4d5e3");
    public static final UUID PAIRING_CHARACTERISTIC = UUID.fromString("8d3f0109-52c4-4a5e-9b7e-2f61c0a4d5e3");
    public static final UUID UPDATE_CHARACTERISTIC = UUID.fromString("8d3f010a-52c4-4a5e-9b7e-2f61c0a4d5e3");
    public static final UUID CONNECTION_CHARACTERISTIC = UUID.fromString("8d3f010b-52c4-4a5e-9b7e-2f61c0a4d5e3");
    public static final UUID CONNECTION_SECURED_CHARACTERISTIC = UUID.fromString("8d3f010c-52c4-4a5e-9b7e-2f61c0a4d5e3");

    /**
     * Manufacturer data of a unit's advertisement, after this company id: status, kind (1 for the
     * secure link), flags (2), network id (6), unit id, model id (2), firmware version (2), hash
     * (8), protocol version.
     */
    public static final int MANUFACTURER_ID = 0xFFFF;

    /** Told with the data read, or null when the read failed. */
    public interface ReadCallback extends ConnectCallback {
        void onData(byte[] data);
    }

    /**
     * The constructor watches this lifecycle to start and stop scanning.
     */
    public final Lifecycle lifecycle;
    public final Casa activity;
    public final LocationManager locationManager;
    public final BluetoothAdapter bluetoothAdapter;
    public final Domain domain;
    /**
     * This is volatile because another thread sets it and the scan callback reads it.
     */
    public volatile Handler handler;
    public ClientUpdateState clientUpdate = ClientUpdateState.ClientUpdateNotNeeded;
    /**
     * When true, isOnline reports false even if Bluetooth is ready.
     */
    public boolean disabled;
    /**
     * It starts true, so no scan begins before the first ON_RESUME.
     */
    public boolean paused = true;
    /**
     * Once set by stop(), startScan always returns early.
     */
    public boolean stopped;
    public boolean busy;
    public boolean scanning;
    /**
     * The periodic rescan timer. It is created once in resume and cancelled in stop.
     */
    public Timer scanTimer;
    /**
     * Non-null while a scan has been started. stopScan clears it, and startScan(false) is skipped
     * while it is set.
     */
    public ScanCallback scanCallback;
    public BluetoothStateReceiver stateReceiver;
    public long lastScanTime;
    public int scanTicks;
    public long lastCrashCheck;
    /** When set, a link whose loaded fixture has another id is dropped. */
    public String currentFixtureId;
    /**
     * Every access to this list is done while holding the list's own lock.
     */
    public final List<DeviceConnection> connections = new ArrayList<>();
    /**
     * Filled elsewhere; reloadNotFound drains it into pending.
     */
    public final List<DeviceConnection> notFoundDevices = new ArrayList<>();
    /**
     * Filled elsewhere; restartCrashed moves these into crashReportQueue.
     */
    public final List<DeviceConnection> crashedDevices = new ArrayList<>();
    public final List<DeviceConnection> crashReportQueue = new ArrayList<>();
    public final List<byte[]> crashReports = new ArrayList<>();
    public final List<DeviceConnection> configUploads = new ArrayList<>();
    /**
     * Links whose fixture descriptor is waiting to be read. sendNext works on the first entry.
     */
    public final List<DeviceConnection> pending = new ArrayList<>();

    public BluetoothConnector(Lifecycle lifecycle, Casa activity, LocationManager locationManager, BluetoothAdapter bluetoothAdapter, Domain domain) {
        this.lifecycle = lifecycle;
        this.activity = activity;
        this.locationManager = locationManager;
        this.bluetoothAdapter = bluetoothAdapter;
        this.domain = domain;
        // A daemon thread does not keep the process alive once the app's other threads end.
        Thread thread = new Thread(new ConnectorLooper(this), "bluetooth");
        thread.setDaemon(true);
        thread.start();
        // the operation queues post to the handler from the start
        while (handler == null) {
            Thread.yield();
        }
        // ON_DESTROY calls stop, which itself pauses first, so the teardown is complete even if no
        // ON_PAUSE came.
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                resume();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                pause();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                stop();
            }
        });
    }

    public void resume() {
        // This must be cleared before startScan, which returns early while paused.
        paused = false;
        // State 1 means Bluetooth is on but location is off, so the user is asked to turn location
        // on.
        if (getBluetoothState() == 1) {
            Utils.showDialog(activity, "location", R.string.msg_warning, R.string.msg_locationOff, R.string.btn_ok,
                    new LocationSettingsClickListener(this), R.string.btn_cancel, null);
        }
        // The null checks keep resume safe to call again: the receiver and timer are created only
        // once.
        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver(this);
            activity.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        startScan(false);
        if (scanTimer == null) {
            scanTimer = new Timer("rescan", true);
            // The first run is after 1000 ms, then it repeats every 1000 ms, on a daemon timer
            // thread.
            scanTimer.schedule(new RescanTask(this), 1000, 1000);
        }
    }

    public void pause() {
        paused = true;
        stopScan();
    }

    public void stop() {
        stopped = true;
        pause();
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (stateReceiver != null) {
            activity.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        // The loop iterates over a copy, because disconnect removes entries from connections.
        // Iterating the live list would fail while it changes.
        for (DeviceConnection connection : getConnections()) {
            disconnect(connection);
        }
    }

    /**
     * 0: no adapter or Bluetooth off, 1: on but location off (scans find nothing), 2: ready.
     */
    public int getBluetoothState() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return 0;
        }
        // A missing location manager is treated as location being on.
        if (locationManager != null && !locationManager.isLocationEnabled()) {
            return 1;
        }
        return 2;
    }

    public boolean isOnline() {
        return !disabled && getBluetoothState() == 2;
    }

    public boolean isConnected() {
        // This returns true as soon as any link is opened. With no links it returns false.
        for (DeviceConnection connection : getConnections()) {
            if (connection.connectionState == ConnectionState.ConnectionOpened) {
                return true;
            }
        }
        return false;
    }

    public List<DeviceConnection> getConnections() {
        synchronized (connections) {
            // The copy is made under the lock, so callers can iterate without holding it while
            // other threads add or remove links.
            return new ArrayList<>(connections);
        }
    }

    public DeviceConnection findDevice(FixtureAddress address) {
        for (DeviceConnection connection : getConnections()) {
            // The lookup is a linear search by address equality. It returns null when no link
            // matches.
            if (connection.getAddress().equals(address)) {
                return connection;
            }
        }
        return null;
    }

    /** Drops the link: closes its GATT and forgets it; its gateway goes with it. */
    public void disconnect(DeviceConnection connection) {
        CasaLog.info(this + " disconnect " + connection);
        synchronized (connections) {
            // The link is taken out of the list first, so later scans for the same address create
            // a fresh link.
            connections.remove(connection);
        }
        BluetoothGateway gateway = connection.gateway;
        // The gateway is torn down only while it is still the network's current gateway, so a
        // gateway that has already been replaced is left alone.
        if (gateway != null && connection.network != null && connection.network.gateway.bluetooth == gateway) {
            gateway.onDisconnect();
            connection.network.gateway.setListener(0, null);
        }
        connection.disconnect();
    }

    public void startScan(boolean force) {
        // With force=false, a scan that has already started is left running. rescan passes true to
        // restart one after stopping it.
        if (paused || stopped || (scanCallback != null && !force) || getBluetoothState() == 0) {
            return;
        }
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // The callback is made once and reused, so stopScan can pass the same instance that
        // started the scan.
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    ScanRecord record = result.getScanRecord();
                    // The scanner thread copies the field into a local, so the value is checked
                    // and used consistently.
                    Handler h = handler;
                    if (h != null && record != null) {
                        // The message carries what=1, arg1=0, arg2=RSSI, and obj={device, raw scan
                        // record}. The handler thread unpacks it into onScanResult.
                        h.sendMessage(h.obtainMessage(1, 0, result.getRssi(), new Object[]{result.getDevice(), record.getBytes()}));
                    }
                }
            };
        }
        scanner.startScan(scanCallback);
        scanning = true;
        lastScanTime = System.currentTimeMillis();
        CasaLog.info(this + " startScan");
    }

    public void stopScan() {
        ScanCallback callback = scanCallback;
        // The callback is cleared before stopping, so a later startScan(false) can start again.
        scanCallback = null;
        scanning = false;
        // The scanner is only asked for while the adapter is on; if it is off, the stop call is
        // skipped.
        BluetoothLeScanner scanner = bluetoothAdapter != null && bluetoothAdapter.isEnabled() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (callback != null && scanner != null) {
            scanner.stopScan(callback);
        }
    }

    public void rescan() {
        ScanCallback callback = scanCallback;
        // If no scan is running, this just starts one, since startScan(true) creates the callback.
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (callback != null && scanner != null) {
            scanner.stopScan(callback);
        }
        startScan(true);
    }

    /**
     * A unit's advertisement: the link to it is made or refreshed, joined to the unit of the same
     * address in a network, and the first unit seen of a network becomes its gateway.
     */
    public void onScanResult(BluetoothDevice device, int rssi, byte[] advertisement) throws IOException {
        byte[] data = manufacturerData(advertisement);
        // The fields read below add up to 24 bytes: 1+1+2+6+1+2+2+8+1. Shorter data is ignored.
        if (data == null || data.length < 24) {
            return;
        }
        FixtureAddress address = FixtureAddress.fromString(device.getAddress());
        ByteReader reader = new ByteReader(data);
        int status = reader.readUnsignedByte();
        boolean secure = reader.readUnsignedByte() == 1;
        DeviceConnection known = findDevice(address);
        // A known link keeps its class. Only a newly seen unit gets its type chosen by the kind
        // byte: EccAuthConnection for kind 1, BluetoothGattSession otherwise.
        DeviceConnection connection = known != null ? known
                : secure ? new EccAuthConnection(address, this) : new BluetoothGattSession(address, this);
        connection.status = status;
        connection.flags = reader.readUnsignedShort();
        connection.networkId = reader.readUnsigned48();
        connection.setUnitId(reader.readUnsignedByte());
        connection.modelId = reader.readUnsignedShort();
        connection.fwVersion = reader.readUnsignedShort();
        connection.hash = reader.readBytes(8);
        connection.protocolVersion = reader.readUnsignedByte();
        connection.setPeripheral(device);
        connection.name = device.getName();
        connection.signal = rssi;
        connection.lastSeen = System.currentTimeMillis();
        // Only an unbound link searches the networks. The search does not stop early, so if
        // several units share the address, the last one found wins.
        if (connection.unit == null) {
            for (Network network : domain.getNetworks()) {
                for (Unit unit : network.getUnits()) {
                    if (address.equals(unit.address)) {
                        connection.setUnit(unit);
                    }
                }
            }
        }
        Network network = connection.network;
        // A network id of 0 never installs a gateway. Otherwise the first link bound to a network
        // with no Bluetooth gateway takes the role, with the gateway class matching the link's
        // security kind.
        if (network != null && network.gateway.bluetooth == null && connection.networkId != 0) {
            BluetoothGateway gateway = secure ? new GatewayRequestHandler(this, connection) : new GatewayCommandQueue(this, connection);
            network.gateway.setListener(0, gateway);
            CasaLog.info(this + " gateway of " + network.name + ": " + connection);
        }
        // A new link is added only after all its fields are set, so other threads never see a
        // half-filled link in connections.
        if (known == null) {
            synchronized (connections) {
                connections.add(connection);
            }
            CasaLog.info(this + " new " + connection);
        }
    }

    /** The bytes after the company id of the advertisement's manufacturer data, or null. */
    public static byte[] manufacturerData(byte[] advertisement) {
        int i = 0;
        // The record is a chain of [length][type][data…] blocks. A zero length byte or running out
        // of bytes ends the walk.
        while (advertisement != null && i + 1 < advertisement.length && advertisement[i] != 0) {
            int length = advertisement[i] & 0xFF;
            int type = advertisement[i + 1] & 0xFF;
            // Type 0xFF is manufacturer data, and its company id is little-endian in the two bytes
            // after the type. The check i + length < length of the array keeps every copied byte
            // inside the array.
            if (type == 0xFF && length >= 3 && i + length < advertisement.length
                    && ((advertisement[i + 2] & 0xFF) | (advertisement[i + 3] & 0xFF) << 8) == MANUFACTURER_ID) {
                // The length byte counts the type byte and the 2-byte id. For example, a length of
                // 27 yields 27 - 3 = 24 data bytes, copied from i+4.
                byte[] data = new byte[length - 3];
                System.arraycopy(advertisement, i + 4, data, 0, data.length);
                return data;
            }
            // The next block starts after this block's length byte plus its length bytes.
            i += length + 1;
        }
        return null;
    }

    /** Reads the fixture descriptor of each link whose fixture was not found. */
    public void reloadNotFound() {
        List<DeviceConnection> devices;
        synchronized (notFoundDevices) {
            // The list is drained under its lock, so a link added meanwhile is kept for the next
            // call.
            devices = new ArrayList<>(notFoundDevices);
            notFoundDevices.clear();
        }
        boolean start;
        synchronized (pending) {
            // A new pass starts only when pending was empty beforehand, so two reads aren't
            // started on the same head. Duplicates are not filtered here.
            start = pending.isEmpty();
            pending.addAll(devices);
        }
        if (start && !devices.isEmpty()) {
            sendNext();
        }
    }

    /** Reads the hardware config and the handshake (the fixture descriptor) of the first pending link. */
    public void sendNext() {
        final DeviceConnection connection;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // The head is only read, not removed.
            connection = pending.get(0);
        }
        // Enqueueing the config op first means it runs before the descriptor read on this link's
        // queue.
        if (connection.hardwareConfig == null) {
            ConfigApplyOp config = new ConfigApplyOp(connection, connection);
            config.timeout = 15000;
            connection.enqueueAction(config);
        }
        final ReadCharacteristicOp op = new ReadCharacteristicOp(connection, connection);
        // The sensor state is captured now, when the read is enqueued, not when it finishes.
        final LoadFixtureCallback loaded = new LoadFixtureCallback(this, connection, connection.getSensorState());
        op.timeout = 15000;
        op.callbackHandle = success -> {
            // A failed read leaves fixturePacket null before the callback is told the result.
            connection.fixturePacket = success ? op.payload : null;
            loaded.onResult(success);
        };
        connection.enqueueAction(op);
    }

    /** Crashed units report what happened: their crash reports are read, then cleared. */
    public void restartCrashed() {
        List<DeviceConnection> devices;
        synchronized (crashedDevices) {
            devices = new ArrayList<>(crashedDevices);
            crashedDevices.clear();
        }
        boolean start;
        synchronized (crashReportQueue) {
            start = crashReportQueue.isEmpty();
            for (DeviceConnection device : devices) {
                // Unlike pending, this queue skips links that are already waiting.
                if (!crashReportQueue.contains(device)) {
                    crashReportQueue.add(device);
                }
            }
        }
        if (start && !devices.isEmpty()) {
            requestNextCrashReport();
        }
    }

    public void requestNextCrashReport() {
        final DeviceConnection device;
        synchronized (crashReportQueue) {
            if (crashReportQueue.isEmpty()) {
                return;
            }
            // The head is peeked, not removed.
            device = crashReportQueue.get(0);
        }
        ReadCharacteristicTask read = new ReadCharacteristicTask(device, device, (ReadCallback) data -> {
            CasaLog.info(this + " crash report of " + device + ": " + Utils.toHex(data));
            // The clear runs right away on the thread that delivered the read result, even when
            // the read failed.
            new ClearCrashReportRunnable(device, new CrashReportDoneCallback(this, device)).run();
        });
        read.timeout = 15000;
        device.enqueueAction(read);
    }

    /** Unpairs the device through its link; the callback is told the outcome. */
    public static void unpair(Device device, StateCallback callback) {
        // A device that has no Bluetooth link gets an immediate false result. A null callback is
        // allowed.
        if (device instanceof DeviceConnection) {
            ((DeviceConnection) device).unpairWithCallback(callback);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }

    /** Pairs the unpaired device into the network as the unit with that id; the callback is told the outcome. */
    public static void pair(Device device, Network network, int unitId, StateCallback callback) {
        if (device instanceof DeviceConnection) {
            DeviceConnection connection = (DeviceConnection) device;
            PairOp op = new PairOp(connection, network, unitId);
            op.callbackHandle = callback;
            op.timeout = 15000;
            // The op waits on the link's queue and gives up after 15000 ms.
            connection.enqueueAction(op);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }

    /** Connects to the device to unpair it from its network. */
    public static void connect(Device device, StateCallback callback) {
        // This does exactly what unpair does.
        unpair(device, callback);
    }

    /** Blinks the device's light in the given mode; 0 stops it. */
    public static void blink(Device device, int mode, StateCallback callback) {
        if (device instanceof DeviceConnection) {
            DeviceConnection connection = (DeviceConnection) device;
            WriteOp op = new WriteOp(connection, connection, mode);
            op.callbackHandle = callback;
            // Blink uses a shorter limit of 5000 ms.
            op.timeout = 5000;
            connection.enqueueAction(op);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }

    @Override
    public String toString() {
        // The trailing space makes the log lines read as, for example, "BluetoothConnector
        // startScan".
        return "BluetoothConnector ";
    }
}

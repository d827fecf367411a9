/*
 * Central DeviceListener for one Network, combining up to four transports held in fixed slots:
 * Bluetooth, Hue, a DemoNetwork bridge and a FrontendWire. Lifecycle events and most commands go
 * to every registered listener through a snapshot of the list. Button, automation, parameter and
 * sensor commands instead go to the first present transport in a fixed priority. onConnect
 * reconciles state: it starts or stops the backend network timer and the timer wire, installs or
 * removes the FrontendWire, tracks online changes and refreshes nearby units. Unit state changes
 * are merged per unit in pendingUpdates and applied later by FlushRecordsTask.
 */
package app.core;

import android.os.Handler;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import app.ble.gateway.core.BluetoothGateway;
import app.ble.gateway.core.ConnectorComparator;
import app.ble.gateway.core.DeviceConnection;
import app.ble.gateway.core.NetworkConfiguration;
import app.demo.DemoNetwork;
import app.gateway.wire.BackendGateway;
import app.gateway.wire.ForeignGatewayWire;
import app.gateway.wire.FrontendWire;
import app.hue.HueGateway;
import app.log.format.LogMessages;
import app.model.BitState;
import app.model.Cell;
import app.model.EventPoster;
import app.model.FixtureControl2;
import app.model.FixtureControlType;
import app.model.Network;
import app.model.ModelEvent;
import app.model.NetworkGateway;
import app.model.Parameter;
import app.model.Scene2;
import app.model.SensorControl;
import app.model.Unit;
import app.model.UnitListHolder;
import app.util.CasaLog;
import app.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Gateway extends DeviceListenerAdapter {
    /**
     * The installed transports among bluetooth, hue, nativeBridge and frontendWire, in
     * installation order; changed only under this list's own lock, by setListener and
     * onDisconnect.
     */
    public final List<DeviceListener> listeners = new ArrayList<>();
    /**
     * Backend wire opened by startNetworkTimer; closeWires closes it but keeps the reference so
     * onResume can reopen it.
     */
    public BackendGateway networkTimer;
    public ForeignGatewayWire timers;
    public BluetoothGateway bluetooth;
    public FrontendWire frontendWire;
    public HueGateway hue;
    public DemoNetwork nativeBridge;
    /**
     * True from the moment recordUpdate posts a FlushRecordsTask until that task's second run, so
     * only one flush is pending at a time.
     */
    public boolean scheduled;
    /**
     * Online state seen on the previous onConnect pass; onDisconnect resets it to false.
     */
    public boolean wasOnline;
    /**
     * Counts onConnect passes that got past the availability check; nearby units are refreshed
     * when the count before incrementing is a multiple of 3.
     */
    public int tickCount;

    public Gateway(Network gateway) {
        super(gateway);
    }

    public NetworkConfiguration getBluetoothState() {
        if (bluetooth != null) {
            return bluetooth.configuration;
        }
        return null;
    }

    @Override
    public void recordUpdate(Unit unit, BitState state, Scene2 stateDetail) {
        // Looks for an existing entry by identity (==), so a unit recorded twice before a flush
        // keeps one entry holding only the latest state and detail.
        PendingUpdate x = null;
        synchronized (pendingUpdates) {
            for (PendingUpdate pu : pendingUpdates) {
                if (pu.unit == unit) {
                    x = pu;
                    break;
                }
            }
            if (x == null) {
                x = new PendingUpdate();
                x.unit = unit;
                pendingUpdates.add(x);
            }
            x.state = state;
            x.stateDetail = stateDetail;
        }
        // With no handler nothing is posted and scheduled stays false, so the entry waits in the
        // queue until a later call finds a handler.
        Handler handler = EventPoster.handler;
        if (!scheduled && handler != null) {
            scheduled = true;
            handler.post(new FlushRecordsTask(this));
        }
    }

    @Override
    public void activateTimers() {
        DeviceListenerAdapter strategy;
        // Bluetooth handles the call when present. Otherwise an activateTimers message with an
        // empty JSON body goes over the front-end wire if it has one; with neither, nothing
        // happens.
        if ((strategy = bluetooth) != null) {
            strategy.activateTimers();
            return;
        }
        FrontendWire fw;
        if (((fw = frontendWire) != null) && (fw.wire != null)) {
            JSONObject data = new JSONObject();
            fw.wire.send("activateTimers", data);
        }
    }

    @Override
    public void handleButton(Unit unit, int index, boolean pressed) {
        DeviceListenerAdapter strategy;
        FrontendWire fw;
        // Priority is bluetooth, then frontendWire, then a local state change when only
        // nativeBridge is present; hue never receives button presses.
        if ((strategy = bluetooth) != null) {
            strategy.handleButton(unit, index, pressed);
        } else if ((fw = frontendWire) != null) {
            fw.handleButton(unit, index, pressed);
        } else if (nativeBridge != null) {
            List<FixtureControl2> fixtures = unit.fixture != null ? unit.fixture.getControls() : null;
            // A unit without a fixture, or an index at or past the end of the control list, does
            // nothing.
            if (fixtures != null && index < fixtures.size()) {
                FixtureControl2 sc = fixtures.get(index);
                if (sc != null) {
                    if ((sc.getControlType() == FixtureControlType.FixtureControlTypeButton) || (sc.getControlType() == FixtureControlType.FixtureControlTypePushButton)) {
                        // Works on a copy, so the unit's state changes only through applyState.
                        BitState state = unit.getState().copy();
                        long v = sc.extractValue(state);
                        // A plain button toggles and ignores the pressed argument: a stored 0
                        // gives pressed true and writes 1, and a stored 1 writes 0. A push button
                        // writes 1 while pressed and 0 on release.
                        if (sc.getControlType() == FixtureControlType.FixtureControlTypeButton) {
                            pressed = v <= 0;
                        }
                        sc.writeValue(pressed ? 1 : 0, state);
                        unit.applyState(state, null);
                    }
                }
            }
        }
    }

    public void startNetworkTimer() {
        // Creates the backend wire only once, and only for a gateway-capable network that has
        // gatewayInfo; opening the wire also marks the network's gateway active.
        if ((networkTimer == null) && (gateway.isGatewayCapable())) {
            if (gateway.gatewayInfo != null) {
                networkTimer = new BackendGateway(gateway, gateway.domain.casa.client);
                networkTimer.open();
                gateway.setGatewayActive(true);
            }
        }
    }

    public void setTimersEnabled(boolean enabled) {
        if (enabled) {
            // Enabling does nothing if a timer wire already exists or the network lacks capability
            // or gatewayInfo. Disabling closes the wire and drops it, so the next enable builds a
            // new one.
            if ((timers == null) && (gateway.isGatewayCapable()) && (gateway.gatewayInfo != null)) {
                timers = new ForeignGatewayWire(gateway);
                timers.open();
            }
        } else if (timers != null) {
            timers.close();
            timers = null;
        }
    }

    @Override
    public void onConnect() {
        // An unavailable network skips the whole pass: no listener callbacks, no online tracking
        // and no tick counted.
        if (!gateway.isAvailable()) {
            return;
        }
        // The backend wire and timers run here only when the gateway role is enabled on this
        // device. Otherwise the backend wire is closed and dropped, the network is marked
        // inactive, and timers are disabled.
        if (gateway.getNetworkGateway() == NetworkGateway.NetworkGatewayEnabledOnThisDevice) {
            startNetworkTimer();
            setTimersEnabled(gateway.timersEnabled);
        } else {
            if (networkTimer != null) {
                networkTimer.close();
                networkTimer = null;
                gateway.setGatewayActive(false);
            }
            setTimersEnabled(false);
        }
        // A FrontendWire is used only for a remote gateway running on another device, and only
        // when neither Bluetooth nor Hue is installed; it is created once, placed in slot 3 and
        // then resumed. In every other case an existing wire is paused and removed from slot 3.
        if (((gateway.useRemoteGateway) && (gateway.getNetworkGateway() == NetworkGateway.NetworkGatewayEnabledOnOtherDevice)) && ((bluetooth == null) && (hue == null))) {
            if (frontendWire == null) {
                FrontendWire bridge = new FrontendWire(gateway, gateway.domain.casa.client);
                if (frontendWire != bridge) {
                    if (frontendWire != null) {
                        frontendWire.onPause();
                    }
                    setListener(3, bridge);
                    if (frontendWire != null) {
                        frontendWire.onResume();
                    }
                }
            }
        } else if (frontendWire != null) {
            frontendWire.onPause();
            setListener(3, null);
            if (frontendWire != null) {
                frontendWire.onResume();
            }
        }
        // Listeners are notified after the slots are adjusted, so a newly installed FrontendWire
        // gets onConnect in this same pass.
        for (DeviceListener listener : snapshotListeners()) {
            listener.onConnect();
        }
        BackendGateway nt = networkTimer;
        ForeignGatewayWire ft = timers;
        boolean online = isOnline();
        // On a change the UI gets networkOnlineChanged, both wasOnline and gateway.online take the
        // new value, and going offline also invalidates the network. After onDisconnect, the first
        // online pass always counts as a change.
        if (wasOnline != online) {
            CasaLog.info(this + " manage online changed: name=" + gateway.name + " from " + wasOnline + " to " + online);
            gateway.dispatchToUi(ModelEvent.networkOnlineChanged, gateway);
            wasOnline = online;
            gateway.online = online;
            if (!online) {
                gateway.invalidate(true);
            }
        }
        // Post-increment: passes with tickCount 0, 3, 6 and so on refresh nearby units, meaning
        // the first pass and every third pass after it.
        boolean b = tickCount++ % 3 == 0;
        if (b) {
            UnitListHolder holder = gateway.nearbyUnits;
            List<Unit> units = collectUnits();
            // Replaced and announced only when Utils.sameItems reports a difference.
            if (!Utils.sameItems(holder.units, units, false)) {
                holder.units = units;
                holder.owner.dispatchToUi(ModelEvent.nearbyUnitsChanged, holder.owner);
            }
        }
    }

    /**
     * Contains a bluetooth or hue entry only for transports that are installed. A JSONException is
     * logged and that key left out, so the result may be empty but is never null.
     */
    public JSONObject buildDiagnostics() {
        JSONObject result = new JSONObject();
        if (bluetooth != null) {
            try {
                result.put("bluetooth", bluetooth.buildDiagnostics());
            } catch (JSONException x) {
                LogMessages.logJsonError("buildDiagnostics bluetooth ", x, x);
            }
        }
        if (hue != null) {
            try {
                result.put("hue", hue.buildDiagnostics());
            } catch (JSONException x) {
                LogMessages.logJsonError("buildDiagnostics hue ", x, x);
            }
        }
        return result;
    }

    /**
     * The copy is taken under the lock, so callbacks run without holding it, and setListener can
     * change the list during a broadcast without disturbing the iteration.
     */
    public final List<DeviceListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Slots are 0 bluetooth, 1 hue, 2 nativeBridge and 3 frontendWire. Any other index throws
     * ArrayIndexOutOfBoundsException, and an observer of the wrong type for its slot throws
     * ClassCastException. Installing the object already in the slot returns early; otherwise the
     * old occupant is removed from listeners, the field is replaced, and a non-null newcomer is
     * appended.
     */
    public final void setListener(int which, DeviceListener observer) {
        DeviceListener[] observers = new DeviceListener[]{bluetooth, hue, nativeBridge, frontendWire};
        if (observers[which] == observer) {
            return;
        }
        synchronized (listeners) {
            if (observers[which] != null) {
                listeners.remove(observers[which]);
            }
            observers[which] = observer;
            switch (which) {
                case 0:
                    // setBluetoothListener
                    if (bluetooth != null) {
                        // Called on the outgoing Bluetooth gateway before the field is replaced.
                        bluetooth.onConnected();
                    }
                    bluetooth = (BluetoothGateway) observers[0];
                    break;
                case 1:
                    hue = (HueGateway) observers[1];
                    break;
                case 2:
                    nativeBridge = (DemoNetwork) observers[2];
                    break;
                case 3:
                    frontendWire = (FrontendWire) observers[3];
                    break;
            }
            if (observers[which] != null) {
                listeners.add(observers[which]);
            }
        }
    }

    @Override
    public void onStart() {
        for (DeviceListener listener : snapshotListeners()) {
            listener.onStart();
        }
    }

    @Override
    public void resumeAutomation(Cell cell) {
        DeviceListenerAdapter strategy;
        FrontendWire fw;
        DemoNetwork clientBridge;
        if ((strategy = bluetooth) != null) {
            strategy.resumeAutomation(cell);
        } else if ((fw = frontendWire) != null) {
            fw.resumeAutomation(cell);
        } else {
            if ((clientBridge = nativeBridge) != null) {
                clientBridge.resumeAutomation(cell);
            }
        }
    }

    @Override
    public void toggle(Cell cell) {
        // Like the other broadcast commands in this class, this only forwards to every listener;
        // the base class's per-unit writes are not used by Gateway.
        for (DeviceListener listener : snapshotListeners())
            listener.toggle(cell);
    }

    @Override
    public void updateUnit(Unit unit) {
        for (DeviceListener listener : snapshotListeners()) {
            listener.updateUnit(unit);
        }
    }

    @Override
    public boolean isOnline() {
        // The gateway is online if any listener reports online; with no listeners installed it is
        // offline.
        for (DeviceListener listener : snapshotListeners()) {
            if (listener.isOnline()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDimmer(float level, Cell cell) {
        for (DeviceListener listener : snapshotListeners()) {
            listener.setDimmer(level, cell);
        }
    }

    @Override
    public void setMode(int mode, Cell cell) {
        for (DeviceListener listener : snapshotListeners()) {
            listener.setMode(mode, cell);
        }
    }

    @Override
    public void setVertical(float value, Cell cell) {
        for (DeviceListener listener : snapshotListeners()) {
            listener.setVertical(value, cell);
        }
    }

    @Override
    public void setTemperature(int temperature, Cell cell) {
        for (DeviceListener x : snapshotListeners()) {
            x.setTemperature(temperature, cell);
        }
    }

    @Override
    public void setHue(float hue, Cell cell) {
        for (DeviceListener listener : snapshotListeners()) {
            listener.setHue(hue, cell);
        }
    }

    @Override
    public void setPreset(int preset, Cell cell) {
        for (DeviceListener listener : snapshotListeners()) {
            listener.setPreset(preset, cell);
        }
    }

    @Override
    public void onPause() {
        for (DeviceListener x : snapshotListeners()) {
            x.onPause();
        }
        // Listeners are paused first, then the wires are closed but kept, so onResume can reopen
        // them.
        closeWires();
    }

    /** Closes the backend wire and the timers, which stay set so that onResume opens them again. */
    public void closeWires() {
        BackendGateway nt = networkTimer;
        if (nt != null) {
            nt.close();
        }
        ForeignGatewayWire ft = timers;
        if (ft != null) {
            ft.close();
        }
    }

    @Override
    public void onResume() {
        for (DeviceListener x : snapshotListeners()) {
            x.onResume();
        }
        // Reopens the wires that closeWires closed; wires dropped by onDisconnect or
        // setTimersEnabled(false) are null and stay closed.
        BackendGateway nt = networkTimer;
        if (nt != null) {
            nt.open();
        }
        ForeignGatewayWire ft = timers;
        if (ft != null) {
            ft.open();
        }
    }

    @Override
    public void onStop() {
        for (DeviceListener x : snapshotListeners()) {
            x.onStop();
        }
    }

    @Override
    public void setColor(float hue, float saturation, float level, Unit unit) {
        for (DeviceListener x : snapshotListeners()) {
            x.setColor(hue, saturation, level, unit);
        }
    }

    @Override
    public void setPanTilt(float pan, float tilt, Cell cell) {
        for (DeviceListener listener : snapshotListeners()) {
            listener.setPanTilt(pan, tilt, cell);
        }
    }

    @Override
    public void applyUpdates(List<PendingUpdate> updates) {
        // Receives the batch drained by FlushRecordsTask; every listener gets the same list
        // instance.
        for (DeviceListener listener : snapshotListeners()) {
            listener.applyUpdates(updates);
        }
    }

    @Override
    public void refreshUnit(Unit unit) {
        for (DeviceListener listener : snapshotListeners()) {
            listener.refreshUnit(unit);
        }
    }

    @Override
    public void setSceneLevel(float level, Scene2 scene) {
        for (DeviceListener x : snapshotListeners()) {
            x.setSceneLevel(level, scene);
        }
    }

    @Override
    public void setWhite(float level, Cell cell) {
        for (DeviceListener x : snapshotListeners()) {
            x.setWhite(level, cell);
        }
    }

    @Override
    public void setWhiteColorBalance(float level, Cell cell) {
        for (DeviceListener x : snapshotListeners()) {
            x.setWhiteColorBalance(level, cell);
        }
    }

    @Override
    public void setPhysicalLevel(float level, float min, float max, Unit unit) {
        for (DeviceListener x : snapshotListeners()) {
            x.setPhysicalLevel(level, min, max, unit);
        }
    }

    @Override
    public void clearOverheatStatus(Unit unit) {
        for (DeviceListener x : snapshotListeners()) {
            x.clearOverheatStatus(unit);
        }
    }

    @Override
    public void restoreLastLevel(Cell cell) {
        for (DeviceListener x : snapshotListeners()) {
            x.restoreLastLevel(cell);
        }
    }

    @Override
    public void restoreLastState(Unit unit) {
        for (DeviceListener x : snapshotListeners()) {
            x.restoreLastState(unit);
        }
    }

    @Override
    public void switchOff(Cell cell) {
        for (DeviceListener x : snapshotListeners()) {
            x.switchOff(cell);
        }
    }

    @Override
    public void onDisconnect() {
        // Listeners are notified before being dropped. networkTimer and timers are closed and
        // cleared, so the next onConnect builds new ones.
        for (DeviceListener x : snapshotListeners()) {
            x.onDisconnect();
        }
        closeWires();
        synchronized (listeners) {
            listeners.clear();
            hue = null;
            bluetooth = null;
            nativeBridge = null;
            frontendWire = null;
            networkTimer = null;
            timers = null;
        }
        // Resetting these makes the next online onConnect count as a change and refresh nearby
        // units straight away.
        wasOnline = false;
        tickCount = 0;
    }

    @Override
    public void setParameter(Parameter parameter, Unit unit) {
        DeviceListenerAdapter strategy;
        FrontendWire fw;
        // Bluetooth takes priority, then the front-end wire; with neither installed, the call does
        // nothing.
        if ((strategy = bluetooth) != null) {
            strategy.setParameter(parameter, unit);
        } else if ((fw = frontendWire) != null) {
            fw.setParameter(parameter, unit);
        }
    }

    @Override
    public void setSensorControl(SensorControl control, Unit unit) {
        DeviceListenerAdapter strategy;
        FrontendWire fw;
        // Same priority as setParameter: bluetooth first, then the front-end wire.
        if ((strategy = bluetooth) != null) {
            strategy.setSensorControl(control, unit);
        } else if ((fw = frontendWire) != null) {
            fw.setSensorControl(control, unit);
        }
    }

    public List<Device> getConnectedDevices() {
        BluetoothGateway bluetooth = this.bluetooth;
        // Returns null, not an empty list, when no Bluetooth gateway is installed.
        if (bluetooth != null) {
            List<Device> devices = new ArrayList<>();
            BluetoothConnector connector = bluetooth.connector;
            Network installation = bluetooth.gateway;
            // connections that belong to the bluetooth gateway's installation
            List<DeviceConnection> connections = new ArrayList<>();
            for (DeviceConnection connection : connector.getConnections()) {
                // Compared by identity, so only connections of this exact Network instance count.
                if (connection.network == installation) {
                    connections.add(connection);
                }
            }
            for (Device device : connections) {
                if (device.isReachable()) {
                    devices.add(device);
                }
            }
            // Only reachable devices are kept, ordered by ConnectorComparator.
            Collections.sort(devices, ConnectorComparator.INSTANCE);
            return devices;
        }
        return null;
    }

    @Override
    public List<Unit> collectUnits() {
        ArrayList<Unit> units = new ArrayList<>();
        for (DeviceListener l : snapshotListeners()) {
            for (Unit x : l.collectUnits()) {
                // Builds the union of all listeners' units in first-seen order; a unit reported by
                // several listeners appears once, compared with equals.
                if (!units.contains(x)) {
                    units.add(x);
                }
            }
        }
        return units;
    }
}

/*
 * Default DeviceListener tied to one Network. Lifecycle callbacks and most extra commands are
 * no-ops, while the per-cell setters write directly to each Unit that unitsFor selects. The class
 * also owns the pendingUpdates queue, which recordUpdate fills in subclasses and
 * drainPendingUpdates empties; the queue is guarded by its own monitor, so producers and the
 * flushing side can run on different threads. Gateway extends this class and overrides most
 * commands to forward them to its listeners instead.
 */
package app.core;

import app.model.BitState;
import app.model.Cell;
import app.model.Network;
import app.model.Parameter;
import app.model.RegularScene;
import app.model.Scene2;
import app.model.SceneMember;
import app.model.SensorControl;
import app.model.Unit;

import java.util.ArrayList;
import java.util.List;

public class DeviceListenerAdapter implements DeviceListener {
    public Network gateway;
    /**
     * Accessed only inside synchronized(pendingUpdates), both in this class and in Gateway.
     */
    public final List<PendingUpdate> pendingUpdates;

    /**
     * One queued change for a unit: state and stateDetail hold the latest values recorded for it,
     * and stateDetail is an optional Scene2 attached to that state.
     */
    public static class PendingUpdate {
        public Unit unit;
        public BitState state;
        public Scene2 stateDetail;
        public boolean changed;

        public PendingUpdate() {
        }

        public PendingUpdate(Unit unit, BitState state, Scene2 stateDetail) {
            this.unit = unit;
            this.state = state;
            this.stateDetail = stateDetail;
        }

        /**
         * Returns the attached scene's sceneId, or 0 when no scene is attached.
         */
        public int getDetailId() {
            return stateDetail != null ? stateDetail.sceneId : 0;
        }
    }

    public DeviceListenerAdapter(Network gateway) {
        this.gateway = gateway;
        pendingUpdates = new ArrayList<>();
    }

    /**
     * A null network yields a fresh empty list, so callers never receive null.
     */
    public List<Unit> getUnits() {
        return gateway != null ? gateway.getUnits() : new ArrayList<>();
    }

    @Override
    public List<Unit> collectUnits() {
        return new ArrayList<>();
    }

    /**
     * A null cell means every unit of the network. Otherwise the cell's units are kept in the
     * cell's order, but only those the network also lists (checked with List.contains, so by
     * equals); with a null network this leaves an empty list.
     */
    public final List<Unit> unitsFor(Cell cell) {
        if (cell != null) {
            ArrayList<Unit> list = new ArrayList<>();
            List<Unit> units = getUnits();
            for (Unit x : cell.getUnits()) {
                if (units.contains(x)) {
                    list.add(x);
                }
            }
            return list;
        } else {
            return getUnits();
        }
    }

    @Override
    public void applyUpdates(List<PendingUpdate> updates) { }

    /**
     * No-op here; Gateway overrides it to queue the update and schedule a flush.
     */
    public void recordUpdate(Unit unit, BitState state, Scene2 stateDetail) {
    }

    public void setSensorControl(SensorControl control, Unit unit) {
    }

    public void setParameter(Parameter parameter, Unit unit) {
    }

    public void resumeAutomation(Cell cell) {
    }

    @Override
    public void setWhite(float level, Cell cell) {
    }

    @Override
    public void setWhiteColorBalance(float level, Cell cell) {
    }

    @Override
    public void setPhysicalLevel(float level, float min, float max, Unit unit) {
    }

    @Override
    public void clearOverheatStatus(Unit unit) {
    }

    @Override
    public void restoreLastLevel(Cell cell) {
    }

    @Override
    public void restoreLastState(Unit unit) {
    }

    @Override
    public void switchOff(Cell cell) {
    }

    public void onLevelChanged(float level, Cell cell) {
    }

    public void onUnitMoved(float x, float y, float z, Unit unit) {
    }

    /**
     * Copies and clears under one lock, so an update recorded concurrently lands either in this
     * batch or in the next, never between the copy and the clear.
     */
    public List<PendingUpdate> drainPendingUpdates() {
        List<PendingUpdate> list;
        synchronized (pendingUpdates) {
            list = new ArrayList<>(pendingUpdates);
            pendingUpdates.clear();
        }
        return list;
    }

    @Override
    public void onStart() {
    }

    public void handleButton(Unit unit, int index, boolean pressed) {

    }

    public void activateTimers() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void updateUnit(Unit unit) {
        // Queues the unit's current state with no scene attached; this has an effect only where
        // recordUpdate is overridden.
        recordUpdate(unit, unit.state, null);
    }

    @Override
    public void refreshUnit(Unit unit) {
    }

    @Override
    public void setDimmer(float level, Cell cell) {
        for (Unit unit : unitsFor(cell)) {
            unit.setValue(level);
        }
    }

    @Override
    public void setVertical(float value, Cell cell) {
        for (Unit unit : unitsFor(cell)) {
            unit.setSpeed(value);
        }
    }

    @Override
    public void setTemperature(int temperature, Cell cell) {
        for (Unit unit : unitsFor(cell)) {
            unit.setIndex(temperature);
        }
    }

    @Override
    public void setHue(float hue, Cell cell) {
        for (Unit unit : unitsFor(cell)) {
            unit.setHue(hue);
        }
    }

    @Override
    public void setColor(float hue, float saturation, float level, Unit unit) {
        // Only the hue reaches the unit in this implementation; saturation and level are not used.
        unit.setHue(hue);
    }

    @Override
    public void setPanTilt(float pan, float tilt, Cell cell) {
        for (Unit unit : unitsFor(cell)) {
            // The unit's fixture builds a new state from the current one with the given pan and
            // tilt, and that state is applied without a scene; unit.fixture must be non-null.
            unit.applyState(unit.fixture.panTiltState(pan, tilt, unit.getState()), null);
        }
    }

    @Override
    public void toggle(Cell cell) {
        for (Unit unit : unitsFor(cell)) {
            unit.apply();
        }
    }

    @Override
    public void setMode(int mode, Cell cell) {
        for (Unit unit : unitsFor(cell)) {
            unit.setMode(mode);
        }
    }

    @Override
    public void setPreset(int preset, Cell cell) {
        for (Unit unit : unitsFor(cell)) {
            unit.applyPreset(preset, null);
        }
    }

    @Override
    public void setSceneLevel(float level, Scene2 scene) {
        // Scenes other than RegularScene are ignored.
        if (scene instanceof RegularScene) {
            for (SceneMember action : (scene).getActions()) {
                Unit unit = action.unit;
                // Level 0 applies each member's zero-level state with no scene attached; any other
                // level, for example 0.5, applies sceneState(address, 0.5) with the scene passed
                // along.
                if (level == 0) {
                    float startLevel = 0;
                    unit.applyState(unit.fixture.sceneState(action.address, startLevel), null);
                } else {
                    unit.applyState(unit.fixture.sceneState(action.address, level), scene);
                }
            }
        }
    }
}

/*
 * Scene made of unit/state pairs plus optional daylight settings (sensors, lux thresholds, rates
 * and a point graph), converted to and from JSON. Members are matched by unit identity: addUnit
 * and setMember update an existing pair, while addMember appends without checking. Daylight fields
 * are only read and written when daylightMode is not DaylightModeNone. clampValues keeps them in
 * range after construction, onUpdate and fromJson. Member changes reach the UI through
 * domain.dispatchToUi with sceneMembersUpdated, and update() also bumps every other scene on the
 * network that contains this one.
 */
package app.model;

import app.util.CasaLog;
import app.util.Utils;

import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegularScene extends Scene2 {
    /** Flags and speed the gateway stores with the scene. */
    public int flags;
    public int speed;
    public int circadianProfile;
    public float minLevel;
    public boolean useLinkedSensors;
    public int offLux;
    public int onLux;
    public float tolerance;
    public int fadeTime;
    public int lux;
    public float changeRate;
    /**
     * Curve for the open-loop, pass-through and closed-loop modes. In pass-through mode it is held
     * unscaled in memory and scaled by the first sensor's scalePercent only in its JSON form.
     */
    public PointGraph graph;
    public boolean useFullDimRange;
    public DaylightMode daylightMode;
    /**
     * Ordered unit/state pairs. onRemoved writes each stored BitState back to its unit.
     */
    public List<SceneMember> members;
    /**
     * Sensor units used when daylightMode is not none. The field is final, so copyFrom and
     * fromJson refill this list in place instead of replacing it.
     */
    public final List<Unit> sensors;

    public RegularScene(Network network, Domain domain) {
        super(network, domain);
        this.type = SceneType.SceneTypeRegular;
        this.members = new ArrayList<>();
        this.sensors = new ArrayList<>();
        this.useLinkedSensors = false;
        this.daylightMode = DaylightMode.DaylightModeNone;
        // clampValues runs on fields that are still zero. minLevel and fadeTime are assigned
        // afterwards, so their starting values do not depend on the clamp.
        clampValues();
        this.minLevel = 10.0f;
        this.fadeTime = 10;
    }

    public final void clampValues() {
        // Ranges enforced: changeRate 0.1..10, minLevel 0..100, each lux value 10..4000, tolerance
        // 1..30.
        this.changeRate = Utils.clamp(this.changeRate, 0.1f, 10.0f, 2.5f);
        this.minLevel = Utils.clamp(this.minLevel, 0.0f, 100.0f, 10.0f);
        this.lux = (int) Utils.clamp(this.lux, 10.0f, 4000.0f, 500.0f);
        this.onLux = (int) Utils.clamp(this.onLux, 10.0f, 4000.0f, 500.0f);
        this.offLux = (int) Utils.clamp(this.offLux, 10.0f, 4000.0f, 500.0f);
        this.tolerance = Utils.clamp(this.tolerance, 1.0f, 30.0f, 15.0f);
        int on = this.onLux;
        int off = this.offLux;
        // The thresholds are kept ordered with onLux <= offLux by swapping. For example, onLux 800
        // with offLux 300 becomes 300 and 800.
        if (on > off) {
            this.onLux = off;
            this.offLux = on;
        }
    }

    /**
     * Builds one JSON object per member holding the unit id and the state as hex. With convert
     * set, the state first goes through the unit fixture's exportState; otherwise the stored state
     * is written as is.
     */
    public final JSONArray membersToJson(boolean convert) {
        JSONArray array = new JSONArray();
        for (SceneMember sceneMember : this.members) {
            Objects.requireNonNull(sceneMember);
            JSONObject object = new JSONObject();
            try {
                object.put("unit", sceneMember.unit.id);
                BitState state = convert ? sceneMember.unit.fixture.exportState(sceneMember.address) : sceneMember.address;
                String str = "";
                if (state != null) {
                    str = state.toHex();
                }
                object.put("state", str);
            } catch (JSONException e) {
                CasaLog.error("failed to export schene member " + sceneMember, e);
            }
            array.put(object);
        }
        return array;
    }

    /**
     * Appends without looking for an existing entry for the same unit, unlike setMember and
     * addUnit.
     */
    public void addMember(SceneMember member) {
        members.add(member);
    }

    @Override
    public void addUnit(Unit unit) {
        ModelEvent modelEvent = ModelEvent.sceneMembersUpdated;
        if (unit == null) {
            return;
        }
        // An existing member for this unit is refreshed to the unit's current state, and the UI is
        // told only when that state differs. In that case no second entry is added.
        Iterator<SceneMember> it = this.members.iterator();
        while (it.hasNext()) {
            SceneMember next = it.next();
            if (next.unit == unit) {
                BitState bitState = next.address;
                BitState current = unit.getState();
                if (!Objects.equals(bitState, current)) {
                    next.address = unit.getState();
                    this.domain.dispatchToUi(modelEvent, this);
                }
                return;
            }
        }
        // A unit not yet in the scene is added with its current state, and the UI is always
        // notified.
        SceneMember sceneMember = new SceneMember(unit, unit.getState());
        this.members.add(sceneMember);
        this.domain.dispatchToUi(modelEvent, this);
    }

    public void addUnitItem(Unit unit) {
        // The index counts positions in the getActions copy, which has the same order as members,
        // so remove(index) drops the first member for this unit. A unit that is not a member
        // leaves the list untouched and sends no event.
        int index = 0;
        for (SceneMember sceneMember : getActions()) {
            if (sceneMember.unit == unit) {
                this.members.remove(index);
                this.domain.dispatchToUi(ModelEvent.sceneMembersUpdated, this);
                return;
            }
            index++;
        }
    }

    public void onRemoved() {
        for (SceneMember sceneMember : this.members) {
            sceneMember.unit.setState(sceneMember.address, null);
        }
    }

    @Override
    public void onUpdate() {
        clampValues();
    }

    @Override
    public void removeUnit(Unit unit) {
        // Only a unit that is already a member triggers removal and a revision bump. Other units
        // leave the scene unchanged.
        if (getFixtures().contains(unit)) {
            addUnitItem(unit);
            bumpRevision();
        }
    }

    /**
     * resetRevision and the overrides below write straight into the daylight fields without
     * clamping. The values are brought into range the next time onUpdate runs clampValues.
     */
    public void resetRevision(int value) {
        this.onLux = value;
    }

    @Override
    public void setActiveFlag(boolean value) {
        this.useFullDimRange = value;
    }

    @Override
    public void setCount(int value) {
        this.offLux = value;
    }

    @Override
    public void setDelayTime(int value) {
        this.lux = value;
    }

    @Override
    public void setFadeLevel(float value) {
        this.minLevel = value;
    }

    @Override
    public void setFadeTime(float value) {
        this.changeRate = value;
    }

    @Override
    public void setLingerTime(int value) {
        this.circadianProfile = value;
    }

    @Override
    public void setLocked(boolean value) {
        this.useLinkedSensors = value;
    }

    /**
     * Matches by unit identity: an existing member takes the new state, otherwise the pair is
     * appended. Unlike addUnit, no UI event is sent.
     */
    public void setMember(SceneMember sceneMember) {
        Unit unit = sceneMember.unit;
        Iterator<SceneMember> it = this.members.iterator();
        SceneMember existing = null;
        while (true) {
            if (it.hasNext()) {
                SceneMember next = it.next();
                if (next.unit == unit) {
                    existing = next;
                    break;
                }
            } else {
                break;
            }
        }
        if (existing != null) {
            existing.address = sceneMember.address;
        } else {
            this.members.add(sceneMember);
        }
    }

    @Override
    public void setSchedule(PointGraph pointGraph) {
        this.graph = pointGraph;
    }

    @Override
    public void setScale(float value) {
        this.tolerance = value;
    }

    @Override
    public void setTransitionTime(int value) {
        this.fadeTime = value;
    }

    @Override
    public void setTrigger(DaylightMode daylightMode) {
        this.daylightMode = daylightMode;
    }

    @Override
    public void copyFrom(Scene2 scene) {
        super.copyFrom(scene);
        // The cast throws ClassCastException if scene is not a RegularScene.
        RegularScene regularScene = (RegularScene) scene;
        // Members become new SceneMember objects, so edits to this list do not change the source's
        // list. Sensors are copied into this scene's own final list.
        this.members = regularScene.copyMembers();
        this.sensors.clear();
        this.sensors.addAll(regularScene.sensors);
        this.useLinkedSensors = regularScene.useLinkedSensors;
        this.daylightMode = regularScene.daylightMode;
        this.lux = regularScene.lux;
        this.onLux = regularScene.onLux;
        this.offLux = regularScene.offLux;
        this.fadeTime = regularScene.fadeTime;
        this.changeRate = regularScene.changeRate;
        this.tolerance = regularScene.tolerance;
        this.minLevel = regularScene.minLevel;
        PointGraph pointGraph = regularScene.graph;
        // The graph goes through copy() instead of being shared by reference. A null graph stays
        // null.
        this.graph = pointGraph != null ? pointGraph.copy() : null;
        this.useFullDimRange = regularScene.useFullDimRange;
        this.circadianProfile = regularScene.circadianProfile;
    }

    public List<SceneMember> copyMembers() {
        ArrayList<SceneMember> arrayList = new ArrayList<>();
        for (SceneMember sceneMember : this.members) {
            arrayList.add(new SceneMember(sceneMember.unit, sceneMember.address));
        }
        return arrayList;
    }

    public float getCurrentLevel() {
        return this.minLevel;
    }

    @Override
    public int getDefaultValue() {
        return this.lux;
    }

    @Override
    public List<Unit> getFixtures() {
        ArrayList<Unit> arrayList = new ArrayList<>();
        for (SceneMember sceneMember : this.members) {
            arrayList.add(sceneMember.unit);
        }
        return arrayList;
    }

    @Override
    public int getFlag() {
        return this.onLux;
    }

    @Override
    public int getFlags() {
        return this.fadeTime;
    }

    @Override
    public float getLevelPercent() {
        return this.changeRate;
    }

    @Override
    public List<Unit> getChildUnits() {
        return this.sensors;
    }

    @Override
    public SceneType getType2() {
        return SceneType.SceneTypeRegular;
    }

    @Override
    public float getTransitionLevel() {
        return this.tolerance;
    }

    @Override
    public boolean isPending() {
        return this.useFullDimRange;
    }

    @Override
    public boolean isReady2() {
        return this.useLinkedSensors;
    }

    @Override
    public PointGraph getScheduleInfo() {
        return this.graph;
    }

    @Override
    public int getStatus() {
        return this.offLux;
    }

    @Override
    public DaylightMode getParams() {
        return this.daylightMode;
    }

    @Override
    public int getChildCount() {
        return this.circadianProfile;
    }

    @Override
    public List<SceneMember> getActions() {
        // Returns a snapshot. addUnitItem and updateSiteReferences loop over it so they can remove
        // from members during the loop.
        return new ArrayList<>(this.members);
    }

    @Override
    public boolean containsUnit(Unit unit) {
        Iterator<SceneMember> it = this.members.iterator();
        while (it.hasNext()) {
            if (it.next().unit == unit) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Scene2 copy() {
        // A fresh scene on the same network and domain is filled from this one through copyFrom,
        // so the copy starts with its own member and sensor lists.
        RegularScene regularScene = new RegularScene(this.network, this.domain);
        regularScene.copyFrom(this);
        return regularScene;
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);
        JSONArray units = object.optJSONArray("units");
        // Members are always rebuilt from the units array. Entries that are not objects, or whose
        // unit id is not found on this network, are dropped.
        this.members.clear();
        SensorState controlStrings = null;
        if (units != null) {
            int length = units.length();
            for (int i = 0; i < length; i++) {
                JSONObject unitObject = units.optJSONObject(i);
                Network network = this.network;
                SceneMember member;
                if (unitObject != null) {
                    int unitId = unitObject.optInt("unit");
                    String state = unitObject.optString("state", null);
                    Unit unit = network.getUnit(unitId);
                    BitState bitState = BitState.fromHex(state);
                    if (unit != null) {
                        member = new SceneMember(unit, bitState);
                    } else {
                        member = null;
                    }
                } else {
                    member = null;
                }
                if (member != null) {
                    this.members.add(member);
                }
            }
        }
        int mode = object.optInt("mode");
        DaylightMode daylightMode;
        // mode indexes DaylightMode.all. A negative or too large index falls back to
        // DaylightModeNone.
        if (mode >= 0 && mode < DaylightMode.all.length) {
            daylightMode = DaylightMode.all[mode];
        } else {
            daylightMode = DaylightMode.DaylightModeNone;
        }
        this.daylightMode = daylightMode;
        // With DaylightModeNone, the sensors list and all daylight fields keep their previous
        // values, since none of them are read.
        if (daylightMode != DaylightMode.DaylightModeNone) {
            JSONArray sensorIds = object.optJSONArray("sensors");
            this.sensors.clear();
            if (sensorIds != null) {
                int length = sensorIds.length();
                for (int i = 0; i < length; i++) {
                    Unit sensor = this.network.getUnit(sensorIds.optInt(i));
                    if (sensor != null) {
                        this.sensors.add(sensor);
                    }
                }
            }
            this.useLinkedSensors = object.optBoolean("useLinkedSensors");
            this.useFullDimRange = object.optBoolean("useFullDimRange");
            this.changeRate = (float) object.optDouble("changeRate", 2.5d);
            this.lux = object.optInt("lux", 500);
            // Missing onLux and offLux read as 0. They pass through clampValues below like the
            // other fields, which also swaps them if they arrive reversed.
            this.onLux = object.optInt("onLux");
            this.offLux = object.optInt("offLux");
            this.fadeTime = object.optInt("fadeTime", 10);
            this.tolerance = (float) object.optDouble("tolerance", 15.0d);
            this.minLevel = (float) object.optDouble("minLevel", 10.0d);
            DaylightMode currentMode = this.daylightMode;
            // Only the three curve-based modes read a graph; for any other mode the previous graph
            // is kept.
            if (currentMode == DaylightMode.DaylightModeOpenLoop || currentMode == DaylightMode.DaylightModePassThrough || currentMode == DaylightMode.DaylightModeClosedLoop) {
                PointGraph pointGraph = this.graph = PointGraph.fromJson(object.optJSONObject("graph"));
                // In pass-through mode the graph is scaled back by the first sensor's
                // scalePercent. With scalePercent 50 it is scaled by 100/50 = 2, undoing the
                // 50/100 = 0.5 applied by toJson. A scalePercent below 1, or no sensors, leaves
                // the graph as read.
                if (this.daylightMode == DaylightMode.DaylightModePassThrough && pointGraph != null) {
                    if (!this.sensors.isEmpty()) {
                        controlStrings = this.sensors.get(0).fixture;
                    }
                    if (controlStrings != null) {
                        int percent = controlStrings.scalePercent;
                        if (percent >= 1) {
                            this.graph.scale(100.0f / percent);
                        }
                    }
                }
            }
            clampValues();
        }
        // circadianProfile is read for every mode, including DaylightModeNone.
        this.circadianProfile = object.optInt("circadianProfile");
    }

    @Override
    public void updateSiteReferences() {
        for (SceneMember sceneMember : getActions()) {
            // Members whose unit belongs to a different network are dropped. The loop runs over a
            // snapshot, so removing from members is allowed.
            if (sceneMember.unit.network != this.network) {
                this.members.remove(sceneMember);
            }
        }
    }

    @Override
    public void update(Scene2 scene) {
        // Steps run in this order: copy, bump the own revision, updateEnabled, then drop members
        // from other networks. Afterwards each other scene on the network that contains this one
        // also bumps its revision.
        copyFrom(scene);
        bumpRevision();
        updateEnabled();
        updateSiteReferences();
        Network network = this.network;
        if (network != null) {
            for (Scene2 other : network.getScenes()) {
                if (other != this && other.containsScene(this)) {
                    other.bumpRevision();
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("RegularScene: ");
        builder.append(super.toString());
        builder.append(" members=");
        builder.append(this.members.size());
        builder.append(" sensors=");
        builder.append(this.sensors.size());
        builder.append(" mode=");
        builder.append(this.daylightMode);
        builder.append(" uselinked=");
        builder.append(this.useLinkedSensors);
        builder.append(" circadianP=");
        builder.append(this.circadianProfile);
        return builder.toString();
    }

    @Override
    public JSONObject toJson(boolean convert) {
        JSONObject json = super.toJson(convert);
        try {
            json.put("units", membersToJson(convert));
            // The mode is written as its ordinal, which fromJson reads back as an index into
            // DaylightMode.all.
            json.put("mode", this.daylightMode.ordinal());
            if (this.daylightMode != DaylightMode.DaylightModeNone) {
                JSONArray array = new JSONArray();
                for (Unit unit : this.sensors) {
                    array.put(unit.id);
                }
                json.put("sensors", array);
                json.put("useLinkedSensors", this.useLinkedSensors);
                json.put("useFullDimRange", this.useFullDimRange);
                json.put("lux", this.lux);
                json.put("onLux", this.onLux);
                json.put("offLux", this.offLux);
                json.put("fadeTime", this.fadeTime);
                json.put("tolerance", this.tolerance);
                json.put("changeRate", this.changeRate);
                json.put("minLevel", this.minLevel);
                PointGraph pointGraph = this.graph;
                // The graph is written only when present and the mode is one of the three
                // curve-based ones.
                if (pointGraph != null && (this.daylightMode == DaylightMode.DaylightModeOpenLoop || this.daylightMode == DaylightMode.DaylightModePassThrough || this.daylightMode == DaylightMode.DaylightModeClosedLoop)) {
                    if (this.daylightMode == DaylightMode.DaylightModePassThrough) {
                        // The first sensor's fixture supplies scalePercent. With no sensors, no
                        // fixture or a scalePercent below 1, the graph is written unscaled.
                        SensorState controlStrings = this.sensors.isEmpty() ? null : this.sensors.get(0).fixture;
                        if (controlStrings != null && controlStrings.scalePercent >= 1) {
                            // Scaling works on a copy, so the in-memory graph stays unscaled. A
                            // scalePercent of 80 writes the graph multiplied by 0.8.
                            pointGraph = this.graph.copy();
                            pointGraph.scale(controlStrings.scalePercent / 100.0f);
                        }
                    }
                    json.put("graph", pointGraph.toJson());
                }
            }
            json.put("circadianProfile", this.circadianProfile);
        } catch (JSONException e) {
            CasaLog.error("failed to export scene " + this, e);
        }
        return json;
    }
}

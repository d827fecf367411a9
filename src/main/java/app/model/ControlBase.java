package app.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ByteWriter;
import app.util.CasaLog;

/**
 * What one input of a unit (a switch, a push button, a presence sensor) does: an action type and
 * its parameters. Scene parameters that take several scenes are kept in sceneRefs.
 */
public class ControlBase {
    public Unit unit;
    public ControlActionType actionType = ControlActionType.ControlActionTypeNone;
    public int index;
    public int buttonType;
    public int bitOffset;
    public final List<Scene2> sceneRefs = new ArrayList<>();
    public final Map<ActionParameter, Object> parameters = new EnumMap<>(ActionParameter.class);

    public ControlBase(Unit unit) {
        this.unit = unit;
    }

    public ControlBase copy() {
        ControlBase copy = new ControlBase(unit);
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(ControlBase other) {
        actionType = other.actionType;
        index = other.index;
        buttonType = other.buttonType;
        bitOffset = other.bitOffset;
        sceneRefs.clear();
        sceneRefs.addAll(other.sceneRefs);
        parameters.clear();
        parameters.putAll(other.parameters);
    }

    public void attach(Unit unit) {
        this.unit = unit;
    }

    public ControlActionType getActionType() {
        return actionType;
    }

    public void setActionType(ControlActionType type) {
        actionType = type != null ? type : ControlActionType.ControlActionTypeNone;
    }

    /**
     * A collection replaces sceneRefs; null removes the parameter.
     */
    public void setParameter(ActionParameter parameter, Object value) {
        if (value instanceof Collection) {
            sceneRefs.clear();
            for (Object o : (Collection<?>) value) {
                if (o instanceof Scene2) {
                    sceneRefs.add((Scene2) o);
                }
            }
        } else if (value == null) {
            parameters.remove(parameter);
        } else {
            parameters.put(parameter, value);
        }
    }

    public boolean removeUnit(Unit target) {
        return removeValue(target);
    }

    public boolean removeGroup(Cell target) {
        return removeValue(target);
    }

    public boolean removeScene(Scene2 target) {
        return sceneRefs.remove(target) | removeValue(target);
    }

    public final boolean removeValue(Object target) {
        boolean removed = false;
        Iterator<Object> it = parameters.values().iterator();
        while (it.hasNext()) {
            if (it.next() == target) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * The scenes, or else the name of the first unit, group or scene parameter.
     */
    public String describe() {
        if (!sceneRefs.isEmpty()) {
            return Scene2.joinNames(sceneRefs);
        }
        for (Object value : parameters.values()) {
            if (value instanceof Describable) {
                return ((Describable) value).name();
            }
        }
        return "";
    }

    /**
     * Resolves scene ids in the unit's network into out; unknown ids are dropped.
     */
    public void restoreSceneRefs(JSONArray ids, List<Scene2> out) {
        out.clear();
        Network network = unit != null ? unit.network : null;
        for (int i = 0; ids != null && network != null && i < ids.length(); i++) {
            Scene2 scene = network.findSceneById(ids.optInt(i));
            if (scene != null) {
                out.add(scene);
            }
        }
    }

    /**
     * The action as toJson wrote it, kept until restoreScenes looks up its scenes, units and
     * groups.
     */
    public JSONObject saved;

    public void fromJson(JSONObject json) {
        int type = json.optInt("type");
        actionType = type >= 0 && type < ControlActionType.VALUES.length ? ControlActionType.VALUES[type] : ControlActionType.ControlActionTypeNone;
        index = json.optInt("index", index);
        buttonType = json.optInt("button");
        bitOffset = json.optInt("offset");
        saved = json;
    }

    /**
     * Looks up the saved ids in the unit's network, once all of it is read. Subclasses that keep
     * scene ids from JSON look them up here too.
     */
    public void restoreScenes() {
        JSONObject json = saved;
        saved = null;
        if (json == null || unit == null) {
            return;
        }
        restoreSceneRefs(json.optJSONArray("scenes"), sceneRefs);
        JSONObject params = json.optJSONObject("params");
        for (ActionParameter parameter : ActionParameter.values()) {
            Object value = params != null ? params.opt(parameter.name()) : null;
            if (value == null) {
                continue;
            }
            int id = params.optInt(parameter.name());
            if (parameter.type == ActionParameterType.ActionParameterTypeUnit) {
                // the unit editor keeps a unit as a cell showing it
                Cell cell = new Cell(unit.network, CellType.CellTypeUnit);
                cell.unit = unit.network.getUnit(id);
                cell.id = id;
                value = cell.unit != null ? cell : null;
            } else if (parameter.type == ActionParameterType.ActionParameterTypeGroup) {
                value = unit.network.rootCell.findCellById(id);
            } else if (parameter.type == ActionParameterType.ActionParameterTypeScene) {
                value = unit.network.findSceneById(id);
            }
            if (value != null) {
                setParameter(parameter, value);
            }
        }
    }

    /**
     * Unit, group and scene parameters are written as ids, the others as they are.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", actionType.ordinal());
            json.put("index", index);
            json.put("button", buttonType);
            json.put("offset", bitOffset);
            JSONArray ids = new JSONArray();
            for (Scene2 scene : sceneRefs) {
                ids.put(scene.sceneId);
            }
            json.put("scenes", ids);
            JSONObject params = new JSONObject();
            for (Map.Entry<ActionParameter, Object> e : parameters.entrySet()) {
                Object v = e.getValue();
                params.put(e.getKey().name(), v instanceof Unit ? ((Unit) v).id : v instanceof Cell ? ((Cell) v).id : v instanceof Scene2 ? ((Scene2) v).sceneId : v);
            }
            json.put("params", params);
        } catch (JSONException e) {
            CasaLog.error(this + " export: " + e, e);
        }
        return json;
    }

    /**
     * Layout: action ordinal, button type, index, bit offset, scene count and scene ids, one byte
     * each.
     */
    public byte[] toBytes() {
        ByteWriter writer = new ByteWriter(8 + sceneRefs.size());
        try {
            writer.writeByte(actionType.ordinal());
            writer.writeByte(buttonType);
            writer.writeByte(index);
            writer.writeByte(bitOffset);
            writer.writeByte(sceneRefs.size());
            for (Scene2 scene : sceneRefs) {
                writer.writeByte(scene.sceneId);
            }
        } catch (IOException e) {
            CasaLog.error(this + " toBytes: " + e, e);
        }
        return writer.toByteArray2();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(type=" + actionType + ", index=" + index + ")";
    }

    /**
     * A state control as a switch addresses it: bit offset and bit length, 0 and 0 without one;
     * withIndex puts the control's index in front.
     */
    public static void writeControl(FixtureControl2 control, java.io.DataOutput out, boolean withIndex) throws IOException {
        if (withIndex) {
            out.writeByte(control != null ? control.kind : 0);
        }
        out.writeByte(control != null ? control.bitOffset : 0);
        out.writeByte(control != null ? control.bitLength : 0);
    }
}

package app.model;

import android.graphics.Bitmap;

import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.CasaLog;
import app.util.Utils;

/**
 * A node of a network's group tree: the root, a group of cells, one unit, or all units. Aggregate
 * values come from the units below it.
 */
public class Cell extends UnitGroup implements Describable {
    public final Domain domain;
    public Network network;
    public int id;
    public CellType type = CellType.CellTypeGroup;
    public Unit unit;
    public String name;
    public int position;
    public final List<Cell> children = new ArrayList<>();

    public Cell(Domain domain) {
        this.domain = domain;
    }

    public Cell(Network network, CellType type) {
        this(network.domain);
        this.network = network;
        this.type = type;
    }

    public List<Cell> getChildren() {
        synchronized (children) {
            return new ArrayList<>(children);
        }
    }

    public void addChild(Cell cell) {
        synchronized (children) {
            children.add(cell);
        }
    }

    /**
     * The group cells below this one, at any depth.
     */
    public List<Cell> getCells() {
        List<Cell> cells = new ArrayList<>();
        for (Cell child : getChildren()) {
            if (child.type == CellType.CellTypeGroup) {
                cells.add(child);
            }
            cells.addAll(child.getCells());
        }
        return cells;
    }

    /**
     * A unit cell gives its unit, the all-units cell every unit of the network, any other cell
     * the units below it, each once.
     */
    public List<Unit> getUnits() {
        List<Unit> units = new ArrayList<>();
        if (type == CellType.CellTypeUnit) {
            if (unit != null) {
                units.add(unit);
            }
        } else if (type == CellType.CellTypeAllUnits && network != null) {
            units.addAll(network.getUnits());
        } else {
            for (Cell child : getChildren()) {
                for (Unit u : child.getUnits()) {
                    if (!units.contains(u)) {
                        units.add(u);
                    }
                }
            }
        }
        return units;
    }

    @Override
    public List<Unit> getFixtures() {
        return getUnits();
    }

    public void setLevel(float level) {
        setValue(level);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The first cell of that type below this one; with deep, grandchildren are searched too.
     */
    public Cell findCell(CellType type, boolean deep) {
        for (Cell child : getChildren()) {
            if (child.type == type) {
                return child;
            }
            if (deep) {
                Cell found = child.findCell(type, true);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Cell findCellById(int id) {
        for (Cell child : getChildren()) {
            if (child.id == id && child.type == CellType.CellTypeGroup) {
                return child;
            }
            Cell found = child.findCellById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * How many unit cells below this one show the unit.
     */
    public int countUses(Unit unit) {
        int count = 0;
        for (Cell child : getChildren()) {
            if (child.type == CellType.CellTypeUnit && child.unit == unit) {
                count++;
            }
            count += child.countUses(unit);
        }
        return count;
    }

    /**
     * Drops the unit cells of the unit below this one.
     */
    public void removeUnit(Unit unit) {
        synchronized (children) {
            for (int i = children.size() - 1; i >= 0; i--) {
                if (children.get(i).type == CellType.CellTypeUnit && children.get(i).unit == unit) {
                    children.remove(i);
                }
            }
        }
        for (Cell child : getChildren()) {
            child.removeUnit(unit);
        }
    }

    /**
     * True when a unit of this cell is shown on the photo.
     */
    public boolean isOnPhoto(PhotoGallery gallery) {
        List<Unit> onPhoto = gallery.getUnits();
        for (Unit u : getUnits()) {
            if (onPhoto.contains(u)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the other cell's children that this one lacks (same type and id), merging the ones it
     * has; with rename, matched cells also take the other's name.
     */
    public void merge(Cell other, boolean rename) {
        if (other == null) {
            return;
        }
        for (Cell child : other.getChildren()) {
            Cell mine = null;
            for (Cell c : getChildren()) {
                if (c.type == child.type && c.id == child.id) {
                    mine = c;
                    break;
                }
            }
            if (mine == null) {
                mine = new Cell(domain);
                mine.network = child.network;
                mine.id = child.id;
                mine.type = child.type;
                mine.unit = child.unit;
                mine.name = child.name;
                mine.position = child.position;
                addChild(mine);
            } else if (rename) {
                mine.name = child.name;
            }
            mine.merge(child, rename);
        }
    }

    /**
     * Reads id, type (by ordinal), name, position, the unit id of a unit cell and the children.
     * A unit id is resolved only when the cell has a network.
     */
    public void loadJson(JSONObject json) {
        id = json.optInt("id");
        int t = json.optInt("type", CellType.CellTypeGroup.ordinal());
        type = t >= 0 && t < CellType.VALUES.length ? CellType.VALUES[t] : CellType.CellTypeGroup;
        name = json.optString("name", null);
        position = json.optInt("position");
        if (type == CellType.CellTypeUnit && network != null) {
            unit = network.getUnit(json.optInt("unit"));
        }
        JSONArray array = json.optJSONArray("children");
        synchronized (children) {
            children.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject c = array.optJSONObject(i);
                if (c != null) {
                    Cell child = new Cell(domain);
                    child.network = network;
                    child.loadJson(c);
                    children.add(child);
                }
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type.ordinal());
            if (name != null) {
                json.put("name", name);
            }
            json.put("position", position);
            if (unit != null) {
                json.put("unit", unit.id);
            }
            JSONArray array = new JSONArray();
            for (Cell child : getChildren()) {
                array.put(child.toJson());
            }
            json.put("children", array);
        } catch (JSONException e) {
            CasaLog.error(this + " export: " + e, e);
        }
        return json;
    }

    @Override
    public int getType() {
        return type.ordinal();
    }

    @Override
    public String getLabel() {
        return Utils.formatUnits(domain.casa, getUnits().size());
    }

    @Override
    public String getUnit() {
        return null;
    }

    @Override
    public String name() {
        return type == CellType.CellTypeUnit && unit != null ? unit.name() : name;
    }

    @Override
    public Bitmap getIcon() {
        return type == CellType.CellTypeUnit && unit != null ? unit.getBitmap() : null;
    }

    @Override
    public String toString() {
        return "Cell(id=" + id + ", type=" + type + ", name=" + name + ")";
    }
}

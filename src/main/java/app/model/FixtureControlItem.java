/*
 * Pairs a Unit with one of its fixture controls so the pair can be shown as a Describable row,
 * giving the unit's name and icon and the formatted control value. The static builders walk a
 * Network's cells, pick units that are on, and append one row per control to a caller-supplied
 * collection. An existing item is reused when it matches the same unit and control, so a selected
 * entry keeps its identity across rebuilds.
 */
package app.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FixtureControlItem implements Describable {
    public final FixtureControl2 control;
    public final Unit fixture;

    @Override // app.model.Describable
    public int getType() {
        // This only checks that fixture is set. Every item reports type 0.
        Objects.requireNonNull(this.fixture);
        return 0;
    }

    /**
     * A unit's own controls are listed only when there is more than one, while extra controls are
     * always appended. For example, one control plus two extras gives two rows, and three controls
     * plus one extra gives four.
     */
    public static void addFixtureControls(Unit unit, FixtureControlItem fixtureControlItem, Collection<Describable> collection) {
        ArrayList<FixtureControl2> arrayList = new ArrayList<>();
        List<FixtureControl2> controls = unit.fixture.getControls();
        if (controls.size() > 1) {
            arrayList.addAll(controls);
        }
        arrayList.addAll(unit.fixture.getExtraControls());
        for (FixtureControl2 fixtureControl2 : arrayList) {
            // Reference comparison: the passed item is reused only for this exact unit and control
            // object. Otherwise a fresh item is created.
            collection.add(fixtureControlItem != null && fixtureControlItem.fixture == unit && fixtureControlItem.control == fixtureControl2 ? fixtureControlItem : new FixtureControlItem(unit, fixtureControl2));
        }
    }

    /**
     * Does nothing when there is no network or root cell. Active units directly under the root
     * come first, with no heading. Each cell from getCells then appears as a heading just ahead of
     * its active units. A cell with no active unit does not appear at all.
     */
    public static void addSceneControls(Network network, FixtureControlItem fixtureControlItem, Collection<Describable> collection) {
        if (network == null || network.rootCell == null) {
            return;
        }
        Iterator<Cell> it = network.rootCell.getChildren().iterator();
        while (it.hasNext()) {
            Cell cell = it.next();
            if (cell.type == CellType.CellTypeUnit && cell.unit != null && cell.unit.isOn()) {
                addFixtureControls(cell.unit, fixtureControlItem, collection);
            }
        }
        Iterator<Cell> it2 = network.getCells().iterator();
        while (it2.hasNext()) {
            Cell group = it2.next();
            boolean added = false;
            Iterator<Cell> it3 = group.getChildren().iterator();
            while (it3.hasNext()) {
                Cell child = it3.next();
                if (child.type == CellType.CellTypeUnit && child.unit != null && child.unit.isOn()) {
                    // the group cell is listed once, before its first active unit
                    if (!added) {
                        collection.add(group);
                        added = true;
                    }
                    addFixtureControls(child.unit, fixtureControlItem, collection);
                }
            }
        }
    }

    @Override // app.model.Describable
    public String name() {
        return this.fixture.name();
    }

    @Override // app.model.Describable
    public String getUnit() {
        return this.fixture.formatControlValue(this.control);
    }

    @Override // app.model.Describable
    public Bitmap getIcon() {
        return this.fixture.getBitmap();
    }

    @Override // java.lang.Object
    public String toString() {
        return String.format(Locale.US, "%s: %s", this.fixture.name(), this.fixture.formatControlValue(this.control));
    }

    public FixtureControlItem(Unit unit, FixtureControl2 fixtureControl2) {
        this.fixture = unit;
        this.control = fixtureControl2;
    }

    @Override // app.model.Describable
    public String getLabel() {
        return null;
    }
}

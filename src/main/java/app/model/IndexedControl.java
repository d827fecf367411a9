/*
 * Control that occupies one slot of its unit's indexedControls array. On attach it puts itself at
 * its index and marks the unit dirty, but only when the slot held something not equal to it.
 */
package app.model;

import app.util.Utils;

import java.util.Objects;

public class IndexedControl extends ControlBase {
    /** The fixture control the input acts on, when it acts on one. */
    public FixtureControl fixture;

    public IndexedControl(Unit unit) {
        super(unit);
    }

    public IndexedControl(Unit unit, ControlActionType actionType){
        super(unit);
        this.actionType = actionType;
    }

    @Override
    public ControlBase copy() {
        ControlBase s = new IndexedControl(this.unit);
        s.copyFrom(this);
        return s;
    }

    @Override
    public void attach(Unit unit) {
        super.attach(unit);
        this.unit = unit;

        if(unit != null) {
            boolean changed = false;
            // A negative or out-of-range index leaves the array untouched and the unit clean. For
            // example, index 3 in an array of length 3 is skipped.
            if (this.index >= 0 && this.index < this.unit.indexedControls.length) {
                IndexedControl current = this.unit.indexedControls[this.index];
                byte[] scratch = Utils.EMPTY_BYTES;
                // Objects.equals uses the classes' equals, so an equal control already in the slot
                // stays in place and nothing is marked dirty. An empty slot counts as a change.
                changed = !Objects.equals(current, this);
                if (changed) {
                    this.unit.indexedControls[this.index] = this;
                }
            }

            if (changed) {
                unit.markDirty(true, true);
            }
        }
    }
}

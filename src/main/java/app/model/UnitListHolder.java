/*
 * Unit group holding a network's units in a plain list. getFixtures returns that live list itself,
 * or a fresh empty list when units has been set to null.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class UnitListHolder extends UnitGroup {
    public List<Unit> units;
    public final Network owner;

    @Override
    public List<Unit> getFixtures() {
        List<Unit> list = this.units;
        // The fresh list is not stored, so adding to it does not change units.
        if (list == null)
            return new ArrayList<>();

        return list;
    }

    public UnitListHolder(Network owner) {
        this.owner = owner;
        this.units = new ArrayList<>();
    }
}

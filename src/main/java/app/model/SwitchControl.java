/*
 * Switch control that, on attach, replaces any switch with the same index in its unit's switch
 * config with itself, then applies that config, which marks the unit dirty.
 */
package app.model;

public class SwitchControl extends ControlBase {
    public SwitchControl(Unit unit) {
        super(unit);
    }

    @Override
    public ControlBase copy() {
        ControlBase c = new SwitchControl(this.unit);
        c.copyFrom(this);
        return c;
    }

    @Override
    public void attach(Unit unit) {
        super.attach(unit);
        this.unit = unit;

        SwitchConfig sw = this.unit.getSwitchConfig();
        // At most one switch per index is removed, and this one is then appended at the end.
        SwitchControl existing = sw.getSwitch(this.index, false);
        if (existing != null)
            sw.switches.remove(existing);
        sw.switches.add(this);
        sw.apply();
    }
}

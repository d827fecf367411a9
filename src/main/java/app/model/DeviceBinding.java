/*
 * A control that binds itself to a Unit. Attaching stores the unit and makes the unit point back
 * to this binding, refreshing the unit only when that link actually changed.
 */
package app.model;

import java.util.Objects;

public class DeviceBinding extends ControlBase {
    public DeviceBinding(Unit unit, ControlActionType type) {
        super(unit);
        this.actionType = type;
    }

    @Override
    public void attach(Unit device) {
        super.attach(device);
        this.unit = device;
        if (!Objects.equals(device.binding, this)) {
            device.binding = this;
            device.refresh(true, true);
        }
    }

    public DeviceBinding(Unit unit) {
        super(unit);
    }

    @Override
    public ControlBase copy() {
        ControlBase copy = new DeviceBinding(this.unit);
        copy.copyFrom(this);
        return copy;
    }
}

/*
 * Binds a control to a Unit: attach stores the unit and registers this control as the unit's
 * binding, notifying the unit only when its binding actually changes.
 */
package app.model;

import java.util.Objects;

public class DeviceBinding2 extends ControlBase {

    public DeviceBinding2(Unit device) {
        super(device);

    }
    @Override
    public ControlBase copy() {
        ControlBase copy = new DeviceBinding2(unit);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public void attach(Unit device)
    {
        super.attach(device);

        this.unit = device;

        if (device != null && !Objects.equals(device.binding,this)) {
            device.binding = this;
            device.notifyChanged(true, false);
        }
    }

}

/*
 * Device set on units while a wire serves them; isPersistent always returns false.
 */
package app.gateway.wire;

import app.core.AbstractDevice;
import app.model.Unit;

public class UnitWire extends AbstractDevice {
    public UnitWire(Unit unit) {
        super(unit);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}

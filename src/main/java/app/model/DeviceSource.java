/*
 * Unit group whose fixtures are the assigned devices list, or a new empty list while none is
 * assigned.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class DeviceSource extends UnitGroup {
    public List<Unit> devices = null;

    @Override
    public List<Unit> getFixtures() {
        List<Unit> devices = this.devices;
        return devices == null ? new ArrayList<>() : devices;
    }
}

/*
 * Listener for a demo network that changes unit state locally instead of sending commands to
 * hardware. For a demo gateway, construction marks every unit online and takes a one-time snapshot
 * of the unit list. Switching off zeroes the level of one cell, or of the whole gateway when the
 * cell is null, and pushes a fresh state to each affected unit. Level and move events do nothing.
 */
package app.demo;

import app.core.DeviceListenerAdapter;
import app.model.Cell;
import app.model.Network;
import app.model.Unit;

import java.util.ArrayList;
import java.util.List;

public class DemoNetwork extends DeviceListenerAdapter {

    public final List<Unit> devices;

    public DemoNetwork(Network gateway) {
        super(gateway);
        if (gateway.isDemo()) {
            for (Unit unit : gateway.getUnits()) {
                unit.online = true;
            }
        }
        // Copied once here, so units added to the gateway later are not returned by collectUnits.
        this.devices = new ArrayList<>();
        this.devices.addAll(this.gateway.getUnits());
    }


    @Override
    public void switchOff(Cell cell) {
        List<Unit> units;
        if (cell != null) {
            cell.setLevel(0.0f);
            units = cell.getUnits();
        } else {
            gateway.setLevel(0.0f);
            units = gateway.getUnits();
        }
        for (Unit unit : units) {
            unit.updateState(unit.getState(), unit.sceneId, true,true, 14, 0);
        }
    }

    @Override
    public List<Unit> collectUnits() {
        return devices;
    }

    @Override
    public void onStart() {
        // On start the connection state is set directly, because there is no real link to
        // negotiate.
        gateway.connection.setState(2, null);
    }


    @Override
    public void onLevelChanged(float level, Cell cell) {
    }


    @Override
    public void refreshUnit(Unit unit) {
        if (unit != null) {
            // Refreshing reapplies the unit's own preset, so its shown state is rebuilt only from
            // local data; a null unit is ignored.
            unit.applyPreset(unit.preset, null);
        }
    }


    @Override
    public void onUnitMoved(float xPosition, float yPosition, float zPosition, Unit unit) {
    }

} // class

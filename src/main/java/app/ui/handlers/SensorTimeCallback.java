/*
 * Runs after sensor times are sent, whatever the success flag. It copies the source unit's binding
 * onto each listed sensor, updates the page's pending state, count and list, and logs a formatted
 * notice.
 */
package app.ui.handlers;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.ble.gateway.core.StateCallback;
import app.model.ControlBase;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

import java.util.List;
import java.util.Objects;

public final class SensorTimeCallback implements StateCallback {

    public final UnitSensorPage screen;
    public final List sensors;
    public final Unit source;

    public SensorTimeCallback(UnitSensorPage screen, List sensors, Unit source) {
        this.screen = screen;
        this.sensors = sensors;
        this.source = source;
    }

    @Override
    public final void onResult(boolean success) {
        UnitSensorPage page = this.screen;
        List sensors = this.sensors;
        Unit source = this.source;
        for (Unit sensor : (List<Unit>) sensors) {
            ControlBase binding = source.binding;
            // Only sensors whose binding differs are changed and marked dirty, so the others keep
            // their state.
            if (!Objects.equals(sensor.binding, binding)) {
                sensor.binding = binding;
                sensor.markDirty(true, false);
            }
            // A sensor with no timeout leaves the pending set. The flag below then tells
            // whether any remain.
            if (sensor.timeoutMinutes == 0) {
                page.pendingSensors.remove(sensor);
            }
        }
        page.hasPendingSensors = !page.pendingSensors.isEmpty();
        // The count shown covers all listed sensors, not just those that changed.
        page.showSensorCount(sensors.size());
        CasaLog.info(Utils.formatString(Casa.instance, R.string.presence_alertSensorTimeSet, sensors.size()));
        page.updateList();
    }
}

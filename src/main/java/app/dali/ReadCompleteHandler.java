/*
 * Final step of the device's read sequence: records success in active, publishes the cached
 * readings when the read succeeded with a result, notifies the listener and then runs the
 * follow-up.
 */
package app.dali;

public final class ReadCompleteHandler implements ResultCallback {

    public final OtiDevice device;
    public final Runnable onDone;

    public ReadCompleteHandler(OtiDevice owner, Runnable then) {
        this.device = owner;
        onDone = then;
    }

    @Override
    public void onResult(boolean success, Object param) {
        OtiDevice d = device;
        device.active = success;

        Runnable then = onDone;
        if (success && param != null) {
            // A lamp time of 0 and temperatures above 200 are treated as missing and sent as null.
            d.notifyChange("lamp_time", d.lamp.pos > 0 ? d.lamp.pos : null, "Lamp operation time");
            d.notifyChange("temperature", d.temperature.h10 > 200 ? null : (double) d.temperature.h10, "Case Temperature, C\u00b0");
            d.notifyChange("temperature_max", d.temperature.h11 > 200 ? null : (double) d.temperature.h11, "Case Temperature (Max), C\u00b0");
            d.notifyChange("output_power", d.energy.g3, "Power Consumption");

            d.notifyChange("energy_total", d.energy.g1, null);
            d.notifyChange("energy_rst", d.energy.g2, null);

            DeviceListener listener = d.listener;
            // Success with a result reports the device to onDeviceRemoved; any other outcome
            // reports it to onDeviceAdded.
            if (listener != null)
                listener.onDeviceRemoved(d.device);
        } else {
            DeviceListener listener = d.listener;
            if (listener != null)
                listener.onDeviceAdded(d.device);
        }

        // The follow-up runs in every case, after the listener.
        if (then != null)
            then.run();
    }
}

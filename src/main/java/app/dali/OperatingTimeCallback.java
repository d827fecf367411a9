/*
 * Stores an operating time and two one-byte values from a payload on its device: hours go into the
 * lamp position as minutes, and the two bytes go into fields h10 and h11 of the device's
 * temperature buffer.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.model.DeviceLabels;
import app.util.Utils;

final public class OperatingTimeCallback implements DaliRequest.DataListener {
    public final OtiDevice network;

    @Override
    public void onData(byte[] data) {
        OtiDevice network = this.network;
        DeviceLabels.SixIntBuffer temperature;
        {
            long hours = Utils.readUnsigned(data, 0, 3);
            if (hours < 16777214) {
                // The cast applies before the multiply, so the minutes are counted in int; 100
                // hours gives 6000. The two highest 24-bit values are skipped.
                network.lamp.pos = (int) hours * 60;
            }
            int first = (int) Utils.readUnsigned(data, 3, 1);
            int second = (int) Utils.readUnsigned(data, 4, 1);
            // both zero: report 255 for both instead
            if (first == 0 && second == 0) {
                // This keeps 0 in both fields from being stored as a real reading.
                first = 255;
                second = 255;
            }
            temperature = network.temperature;
            temperature.h10 = first;
            temperature.h11 = second;
        }
    }

    public OperatingTimeCallback(OtiDevice network) {
        super();
        this.network = network;
    }
}

package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.Utils;

/**
 * Stores a three-byte value from a payload into the g3 field of the device's energy buffer,
 * divided by 64, so a raw 1600 becomes 25.0.
 */
final public class TemperatureReadCallback implements DaliRequest.DataListener {
    public final OtiDevice state;

    @Override
    public void onData(byte[] data) {
        OtiDevice oti = this.state;
        {
            long value = Utils.readUnsigned(data, 0, 3);
            // The two highest 24-bit values are skipped, leaving the previous g3 in place.
            if (value < 16777214) {
                oti.energy.g3 = (double) value / 64.0d;
            }
        }
    }

    public TemperatureReadCallback(OtiDevice oti) {
        super();
        this.state = oti;
    }
}

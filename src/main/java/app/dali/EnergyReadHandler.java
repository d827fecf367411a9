/*
 * Fills the device's energy cache from a memory-bank read: bytes 0-3 hold the total count and
 * bytes 4-7 the resettable count in thousandths, so 2500 becomes 2.5.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.Utils;

public final
class EnergyReadHandler implements DaliRequest.DataListener {

    public final OtiDevice device;

    public EnergyReadHandler(OtiDevice instance) {
        this.device = instance;
    }

    @Override
    public void onData(byte[] bytes) {
        long total = Utils.readUnsigned(bytes, 0, 4);
        long resettable = Utils.readUnsigned(bytes, 4, 4);
        // values of 0xfffffffe and above are not taken
        if (total < 0xfffffffeL)
            device.energy.g1 = total;
        // A rejected value leaves the previously cached one in place.
        if (resettable < 0xfffffffeL)
            device.energy.g2 = resettable / 1000.0;
    }
}

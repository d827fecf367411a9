/*
 * Completion listener that mirrors a confirmed group change into the device's cached group mask by
 * setting or clearing one bit.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

public final class BitSetter implements DaliRequest.DoneListener {

    public final DaliDevice device;
    public final boolean value;
    public final int bit;

    public BitSetter(DaliDevice device, boolean value, int bit) {
        this.device = device;
        this.value = value;
        this.bit = bit;
    }

    @Override
    public void onDone(DaliRequest request) {
        int groups = device.getGroups();
        // A negative mask leaves the cache untouched; otherwise mask 5 with bit 1 set becomes 7,
        // and clearing bit 2 of 5 gives 1.
        if (groups >= 0) {
            device.setGroups(value
                    ? groups | (1 << bit)
                    : groups & ~(1 << bit));
        }
    }
}

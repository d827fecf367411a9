/*
 * Decodes a 4-byte memory-bank reply into mains voltage and current, publishes both, then resets
 * the request and its counters.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.Utils;

public final class Led6ResponseHandler implements DaliRequest.DoneListener {

    public final PhilipsSrDevice device;

    public Led6ResponseHandler(PhilipsSrDevice instance) {
        this.device = instance;
    }

    @Override
    public void onDone(DaliRequest request) {
        DaliDeviceReader dev = device;
        byte[] data = request.getDataBytes();
        CasaLog.info(LogMessages.newBuilder("LED6 data: ").append(Utils.toHex(data)).toString());
        // A shorter reply publishes nothing and skips the reset.
        if (data.length < 4)
            return;

        // Bytes 0-1 hold volts and bytes 2-3 thousandths, so a current of 350 is published as
        // 0.35.
        int inputVoltage = (int) Utils.readUnsigned(data, 0, 2);
        int inputCurrent = (int) Utils.readUnsigned(data, 2, 2);

        // A zero reading is sent as null.
        dev.notifyChange("input_voltage", inputVoltage > 0 ? (double) inputVoltage : null, "Mains Voltage");
        dev.notifyChange("input_current", inputCurrent > 0 ? inputCurrent / 1000.0 : null, "Mains Current");

        request.reset();
        request.resetCounters();
    }
}

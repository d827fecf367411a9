/*
 * Parses a lamp information payload and reports each field that the payload is long enough to
 * hold, through the reader's notifyChange. Values at the top of each field's range are treated as
 * absent and are not reported. A null or empty payload reports nothing and does not reach
 * countFailures.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.Utils;

final public class LampInfoCallback implements DaliRequest.DataListener {
    public final DaliDeviceReader2 controller;

    @Override
    public void onData(byte[] data) {
        DaliDeviceReader2 controller = this.controller;
        if (data != null && data.length != 0) {
            // last memory offset covered by the payload, which starts at offset 7
            int length = (7 + data.length) - 1;

            if (length >= 17) {
                long lampTime = Utils.readUnsigned(data, 7, 4);
                // Four bytes from index 7, needing at least 11 payload bytes; the two highest
                // 32-bit values are skipped.
                if (lampTime < 4294967294L) {
                    controller.notifyChange("lamp_time", lampTime, null);
                }
            }

            if (length >= 9) {
                // Checked after lamp_time, but needs only three payload bytes, so a short payload
                // can still report starts.
                long lampStarts = Utils.readUnsigned(data, 0, 3);
                if (lampStarts < 16777214L) {
                    controller.notifyChange("lamp_starts", lampStarts, null);
                }
            }

            if (length >= 32) {
                long temperature = Utils.readUnsigned(data, 25, 1);
                if (temperature > 0 && temperature < 254) {
                    // The raw byte is shifted by 60, so a raw 85 is reported as 25.0; raw 0, 254
                    // and 255 are skipped.
                    controller.notifyChange("lamp_temperature", (double) (temperature - 60), null);
                }
            }

            if (length >= 19) {
                long voltage = Utils.readUnsigned(data, 11, 2);
                if (voltage < 65534) {
                    // Raw units are tenths, so a raw 2301 is reported as 230.1.
                    controller.notifyChange("output_voltage", (double) voltage / 10.0d, null);
                }
            }

            if (length >= 21) {
                long current = Utils.readUnsigned(data, 13, 2);
                if (current < 65534) {
                    // Raw units are thousandths, so a raw 350 is reported as 0.35.
                    controller.notifyChange("output_current", (double) current / 1000.0d, null);
                }
            }

            controller.countFailures(true, 7, length, 23 - 1, 5, data);
        }
    }

    public LampInfoCallback(DaliDeviceReader2 controller) {
        super();
        this.controller = controller;
    }
}

/*
 * Stores the configuration read by ConfigApplyOp into the device's hardwareConfig, then logs it in
 * hex together with its length.
 */
package app.ble.gateway.core;

import app.log.format.LogMessages;

import app.util.CasaLog;
import app.util.Utils;

public final class ConfigReadCallback
        implements StateCallback {
    public final ConfigApplyOp op;
    public final DeviceAction request;

    public ConfigReadCallback(ConfigApplyOp op, DeviceAction action) {
        this.op = op;
        this.request = action;
    }

    @Override
    public final void onResult(boolean success) {
        ConfigApplyOp op = this.op;
        DeviceAction request = this.request;
        StringBuilder builder;
        if (success) {
            if (request.target.newProtocol) {
                byte[] data = request.payload;
                // Drop the leading 5 before storing the config
                if (data != null && data.length > 0 && data[0] == 5) {
                    op.device.hardwareConfig = new byte[data.length - 1];
                    System.arraycopy(data, 1, op.device.hardwareConfig, 0, data.length - 1);
                } else {
                    op.device.hardwareConfig = null;
                }
            } else {
                // The old-protocol payload is stored as it is, including null.
                op.device.hardwareConfig = request.payload;
            }
            builder = LogMessages.newBuilder("retrieveHardwareConfig accept ok for ");
            builder.append(op.device);
            builder.append(" config=");
            builder.append(Utils.toHex(op.device.hardwareConfig));
            builder.append(" l=");
            // The length is logged as 0 when the config is null.
            builder.append(op.device.hardwareConfig != null ? op.device.hardwareConfig.length : 0);
        } else {
            // A failed read leaves hardwareConfig unchanged.
            builder = LogMessages.newBuilder("retrieveHardwareConfig accept false for ");
            builder.append(op.device);
        }
        CasaLog.info(builder.toString());
    }
}

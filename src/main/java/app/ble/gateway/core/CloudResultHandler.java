/*
 * Handles the cloud reply to a firmware download for an UpdateProcess. A successful byte-array
 * reply that parses into a valid FirmwareImage goes to onFirmwareLoaded.
 */
package app.ble.gateway.core;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

import app.model.FirmwareImage;

import app.util.CasaLog;

public class CloudResultHandler implements ResultCallback {
    public final UpdateProcess owner;

    public CloudResultHandler(UpdateProcess owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ResultCode rc, Object data) {
        boolean ok = rc == ResultCode.ResultOk;
        if (ok && ((data instanceof byte[]))) {
            FirmwareImage firmware = new FirmwareImage((byte[]) data);
            if (firmware.valid) {
                CasaLog.info(this + "Loading ok. connecting");
                this.owner.onFirmwareLoaded(firmware);
                return;
            }
        }
        // This line is reached for a non-OK code, for data that is not a byte array, or for an
        // invalid image.
        owner.fail(owner.currentStep);
    }
}

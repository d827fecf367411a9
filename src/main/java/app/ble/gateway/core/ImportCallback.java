/*
 * FirmwareCallback that hands a loaded image to UpdateProcess.onFirmwareLoaded. A null image
 * instead fails the process at its current step.
 */
package app.ble.gateway.core;

import app.model.FirmwareCallback;
import app.model.FirmwareImage;

public final class ImportCallback implements FirmwareCallback {
    public final UpdateProcess gateway;

    public final void onFirmwareInfo(FirmwareImage image) {
        UpdateProcess process = this.gateway;
        if (image != null) {
            process.onFirmwareLoaded(image);
        } else {
            process.fail(process.currentStep);
        }

    }

    public ImportCallback(UpdateProcess gateway) {
        this.gateway = gateway;
    }
}

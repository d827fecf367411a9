/*
 * Reacts to a firmware check result. On success it builds an extended-grade UpdateProcess for the
 * page's device, links the page as its controller and starts it. On failure it clears the page's
 * device reference.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.ble.gateway.core.UpdateProcess;
import app.model.FirmwareGrade;

public final class FirmwareCheckCallback implements StateCallback {
    public final ExtendedUpgradePage owner;

    public FirmwareCheckCallback(ExtendedUpgradePage controller) {
        this.owner = controller;
    }

    @Override public final void onResult(final boolean success) {
        ExtendedUpgradePage owner = this.owner;
        if (success) {
            owner.updateProcess = new UpdateProcess(owner.device, null, FirmwareGrade.FirmwareGradeExtended, false, false);
            // The controller is assigned before start(), so the process already has it when it
            // begins.
            owner.updateProcess.controller = owner;
            owner.updateProcess.start();
        }
        else {
            owner.device = null;
        }
    }
}

/*
 * Checks on each tick whether a firmware update has taken effect, using the version the device now
 * reports, and reports success, or failure after enough checks. After any final result, or if the
 * update is no longer running, it cancels itself and its Timer.
 */
package app.ble.gateway.core;

import app.model.SensorState;

import java.util.TimerTask;

public class UpdateTimerTask extends TimerTask {
    public final UpdateProcess owner;

    public UpdateTimerTask(UpdateProcess owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        UpdateState resultState;
        float updateProgress;
        if (owner.running) {
            boolean completed = false;
            if (owner.addonUpdate) {
                completed = owner.image.version == owner.device.addonVersion;
            } else if (owner.vendorUpdate) {
                int fwVersion = owner.image.version;
                int currentFw = owner.device.vendorFwVersion;
                completed = fwVersion == currentFw;
                int state = owner.device.vendorUpdateProgress;
                // Vendor progress 128..228 maps to 0..1, so 178 reports 0.5; such progress resets
                // attempts, which keeps the poll alive while the device works.
                if (128 <= state && state <= 228) {
                    owner.notifyProgress(UpdateState.UpdateUploadingVendorFw, (state - 128) / 100f);
                    owner.attempts = 0;
                } else if (state >= 229) {
                    owner.notifyProgress(UpdateState.UpdateVerifying, 1f);
                }
            } else {
                DeviceConnection fc = owner.device.connector.findDevice(owner.device.getAddress());
                if (fc != null && fc.fwVersion == owner.image.version) {
                    SensorState savedState = owner.sourceVersion;
                    // Without a saved source state, any model passes.
                    if (savedState == null || savedState.modelId == fc.getSensorState().modelId) {
                        completed = true;
                    }
                }
            }
            if (completed) {
                resultState = UpdateState.UpdateSucceeded;
                updateProgress = 1f;
            } else if (owner.attempts++ < 20) {
                return;
            } else {
                resultState = UpdateState.UpdateFailed;
                updateProgress = 1f;
            }
            owner.notifyProgress(resultState, updateProgress);
        }
        // Cleanup runs only after a final result or when the update is not running; purge drops
        // cancelled tasks from the timer.
        if (owner.timeoutTask != null) {
            owner.timeoutTask.cancel();
            owner.timeoutTask = null;
        }
        if (owner.timer != null) {
            owner.timer.purge();
            owner.timer.cancel();
            owner.timer = null;
        }
    }
}

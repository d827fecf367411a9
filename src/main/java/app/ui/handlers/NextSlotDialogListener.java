/*
 * On confirm, advances the slot wizard to its next network configuration. When none remains, it
 * ends the wizard with a false result.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import app.ble.gateway.core.NetworkConfiguration;
import app.ble.gateway.core.StateCallback;

public final class NextSlotDialogListener implements DialogInterface.OnClickListener {

    public final SlotWizard wizard;

    public NextSlotDialogListener(SlotWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SlotWizard w = this.wizard;
        NetworkConfiguration configuration = w.nextConfiguration();
        if (configuration == null) {
            StateCallback callback = w.callback;
            if (callback != null) {
                callback.onResult(false);
            }
            w.finish();
        } else {
            // The new generation exceeds both counters. A host at 4 and a maxGen of 7 give 8.
            int generation = Math.max(w.host.generation, configuration.maxGen);
            w.host.setGeneration(generation + 1);
            w.host.applyChanges(new WizardCallback(w));
        }
    }
}

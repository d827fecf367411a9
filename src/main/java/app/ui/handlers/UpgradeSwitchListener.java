/*
 * Dialog button handler that moves an extended upgrade page to the switch-update step and
 * refreshes its steps. Which button was pressed is not checked.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class UpgradeSwitchListener implements DialogInterface.OnClickListener {
    public final ExtendedUpgradePage upgradePage;

    public UpgradeSwitchListener(ExtendedUpgradePage upgradePage) {
        this.upgradePage = upgradePage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ExtendedUpgradePage upgradePage = this.upgradePage;
        upgradePage.upgradeStep = ExtendedUpgradePage.UpgradeStep.UpgradeStepUpdateSwitches;

        upgradePage.refreshUpgradeSteps();
    }
}

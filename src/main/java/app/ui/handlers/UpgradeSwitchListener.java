package app.ui.handlers;

import android.content.DialogInterface;

public final class UpgradeSwitchListener implements DialogInterface.OnClickListener {
    public final ActivityPage upgradePage;

    public UpgradeSwitchListener(ActivityPage upgradePage) {
        this.upgradePage = upgradePage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivityPage upgradePage = this.upgradePage;
        upgradePage.upgradeStep = ActivityPage.UpgradeStep.UpgradeStepUpdateSwitches;

        upgradePage.refreshUpgradeSteps();
    }
}

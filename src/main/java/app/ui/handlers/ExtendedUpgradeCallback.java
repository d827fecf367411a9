/*
 * Runs when the extended-upgrade check reports back. On true, it creates an ExtendedUpgradePage
 * under the upgrade page's parent, shows it, and seeds it with the upgrade page's network. It then
 * fills the page's unit list and counts from that network's units. On false it does nothing.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import app.model.FirmwareGrade;
import app.model.Unit;

import veldenia.ambi.pages.UI;

import java.util.ArrayList;
import java.util.Objects;

public final class ExtendedUpgradeCallback
implements StateCallback {
    public final UpgradePage page;

    public ExtendedUpgradeCallback(UpgradePage upgradePage) {
        this.page = upgradePage;
    }

    @Override
    public final void onResult(boolean bl) {
        UpgradePage upgradePage = this.page;
        // A null page throws NullPointerException here, before the result is looked at.
        Objects.requireNonNull(upgradePage);
        if (bl) {
            BasePage basePage = BasePage.createPage(ExtendedUpgradePage.class.getName(), upgradePage.parentPage, null, null);
            UI.showPage(basePage, "ExtendedUpgradePage", true, true);
            ExtendedUpgradePage settingsPage = (ExtendedUpgradePage)basePage;
            settingsPage.network = upgradePage.network;
            // The list and both counts are reset before the loop adds to them, so they reflect
            // only this network.
            settingsPage.upgradeUnits.clear();
            settingsPage.upgradeState = ExtendedUpgradePage.UpgradeState.UpgradeStateStarting;
            settingsPage.legacyCount = 0;
            settingsPage.upgradableCount = 0;
            // A unit is upgradable while its lamp is in reach. Example: A is extended and
            // upgradable, B is extended and not upgradable, C is legacy and upgradable. That gives
            // upgradeUnits {A, C}, upgradableCount 1 and legacyCount 1.
            for (Unit unit : (ArrayList<Unit>) (ArrayList) settingsPage.network.getUnits()) {
                if (unit.getDevice() != null) {
                    settingsPage.upgradeUnits.add(unit);
                }
                if (unit.fixture != null && unit.fixture.firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
                    // An extended unit with no device is added to neither upgradeUnits nor either
                    // count.
                    if (unit.getDevice() == null) continue;
                    ++settingsPage.upgradableCount;
                    continue;
                }
                // Every unit whose fixture is missing or not extended counts as legacy, whether or
                // not it has a device.
                ++settingsPage.legacyCount;
            }
        }
    }
}

/*
 * On a successful setup result, opens an UpgradePage for the fragment's network and binds it to
 * that network; on failure, asks the fragment to cancel setup. On tablets the new page is shown
 * with the fragment as parent and not pushed; on phones it is pushed with no parent. The page is
 * removed from any previous network's listeners, registered with the new network's dispatcher,
 * and, if that network is online, given the usage of a freshly rebuilt configuration.
 */
package app.ui.handlers;

import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

import app.ble.gateway.core.NetworkConfiguration;
import app.ble.gateway.core.StateCallback;
import app.ble.auth.UnitConfigEncoder;
import app.network.command.UnitCommand;
import app.model.EventPoster;
import app.model.FirmwareGrade;
import app.model.Network;
import app.util.Utils;

public final class NetworkSetupCallback implements StateCallback {
    public final MoreFragment page;

    public NetworkSetupCallback(MoreFragment page) {
        this.page = page;
    }

    @Override
    public final void onResult(boolean success) {
        MoreFragment page = this.page;
        if(success) {
            boolean pushed = !Casa.instance.isTablet();
            MoreFragment parentPage = Casa.instance.isTablet() ? page : null;
            String pageName = UpgradePage.class.getName();
            BasePage createdPage = BasePage.createPage(pageName, parentPage, null, null);
            UI.showPage(createdPage, "NetworkSetupPage", pushed, true);
            UpgradePage upgradePage = (UpgradePage)createdPage;
            Network targetNetwork = page.network;
            // With no network on the fragment, the page is shown but left unbound.
            if(targetNetwork != null) {
                EventPoster previousNetwork = upgradePage.network;
                if(previousNetwork != null) {
                    // Detaching first keeps the page from listening to two networks at once.
                    previousNetwork.removeListener(upgradePage);
                }
                upgradePage.network = targetNetwork;
                EventDispatcher dispatcher = targetNetwork.dispatcher;
                if(dispatcher != null) {
                    dispatcher.addListener(upgradePage, null, -1L);
                }
                upgradePage.networkChanged = true;
                Network currentNetwork = upgradePage.network;
                if(currentNetwork != null && currentNetwork.isOnline()) {
                    NetworkConfiguration netCommand;
                    // The extended firmware grade gets a UnitConfigEncoder, any other grade a
                    // UnitCommand; usage is read only after rebuild() has run.
                    if(currentNetwork.firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
                        netCommand = new UnitConfigEncoder(currentNetwork);
                    } else {
                        netCommand = new UnitCommand(currentNetwork);
                    }
                    netCommand.rebuild();
                    upgradePage.configUsage = netCommand.usage;
                }
                // The refresh runs only if the page's view already exists.
                if(upgradePage.getView() != null) {
                    Utils.refreshPage(upgradePage);
                }
            }
        } else {
            page.cancelSetup();
        }
    }
}

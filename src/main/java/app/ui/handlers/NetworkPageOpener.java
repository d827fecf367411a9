/*
 * On success, opens a network configuration page under the upgrade page's parent and hands it the
 * upgrade page's network. On failure nothing happens.
 */
package app.ui.handlers;

import app.ble.gateway.core.StateCallback;
import veldenia.ambi.pages.UI;

/**
* Opens the network page when the callback reports success.
*/
public final class NetworkPageOpener implements StateCallback {
  public final UpgradePage page;

  @Override
  public final void onResult(boolean success) {
    UpgradePage page = this.page;
    if (success) {
      BasePage parent = page.parentPage;
      String tag = NetworkConfigurePage.class.getName();
      BasePage next = BasePage.createPage(tag, parent, null, null);
      UI.showPage(next, "NetworkPage", true, true);
      NetworkConfigurePage networkPage = (NetworkConfigurePage)next;
      // The network is assigned after showPage, so the page is already displayed when it receives
      // the network.
      networkPage.networkController = page.network;
    }
  }

  public NetworkPageOpener(final UpgradePage page) {
    this.page = page;
  }
}

/*
 * When the result is true, opens the security page under the upgrade page's parent, pushed onto
 * the stack, and gives it the upgrade page's network; a false result does nothing.
 */
package app.ui.handlers;

import veldenia.ambi.pages.UI;

import app.ble.gateway.core.StateCallback;

public final class SecurityPageOpener implements StateCallback {
    public final UpgradePage page;

    public SecurityPageOpener(UpgradePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(boolean status) {
        UpgradePage page = this.page;
        if(status) {
            BasePage parent = page.parentPage;
            String pageName = SecurityPage.class.getName();
            BasePage createdPage = BasePage.createPage(pageName, parent, null, null);
            UI.showPage(createdPage, "SecurityAndPerformancePage", true, true);
            SecurityPage securityPage = (SecurityPage)createdPage;
            // The network is set only after the page is shown.
            securityPage.setNetwork(page.network);
        }
    }
}

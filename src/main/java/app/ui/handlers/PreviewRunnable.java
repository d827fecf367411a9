/*
 * Opens a preview of a network: if the history page is still attached, it creates a MainFragment
 * page by class name, shows it under the "previewPage" tag and then gives it the network.
 */
package app.ui.handlers;

import app.model.Network;
import veldenia.ambi.pages.UI;

public final class PreviewRunnable implements Runnable {
    public final NetworkHistoryPage owner;
    public final Network            group;

    @Override // Runnable
    public final void run() {
        NetworkHistoryPage  owner = this.owner;
        Network             group = this.group;
        
        // The preview is pushed only when isAdded() is true.
        if (owner.isAdded()) {
            // The page is created from the class name and cast back to MainFragment, so the cast
            // holds only if createPage returns that class for this name.
            String      name = MainFragment.class.getName();
            BasePage    page = BasePage.createPage(name, null, null, null);
            UI.showPage(page, "previewPage", true, true);
            ((MainFragment) page).setNetwork(group, null);
        }

    }

    public PreviewRunnable(NetworkHistoryPage owner, Network group) {
        this.owner = owner;
        this.group = group;
    }

}

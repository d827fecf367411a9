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
        
        // The preview is pushed only when X0() is true.
        if (owner.X0()) {
            String      name = MainFragment.class.getName();
            BasePage    page = BasePage.newInstance(name, null, null, null);
            // The page is set up after it is pushed. The cast relies on newInstance building the
            // class named above.
            UI.pushPage(page, "previewPage", true, true);
            ((MainFragment) page).setNetwork(group, null);
        }

    }

    public PreviewRunnable(NetworkHistoryPage owner, Network group) {
        this.owner = owner;
        this.group = group;
    }

}

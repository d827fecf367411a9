/*
 * Drives the network backup screens against the test server. After setting up a cloud network
 * attached to a site, it creates a named backup, previews it as a demo, and restores it over a
 * later local change. The row helper finds entries in the history list by their text.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.callback.ResultCode;
import app.model.AccessRole;
import app.model.Network;
import app.model.Site;
import app.ui.handlers.MainFragment;
import app.ui.handlers.NetworkHistoryPage;
import app.ui.handlers.UpgradePage;
import veldenia.tridonic.R;

import org.junit.Test;

public class BackupsScreenTest extends ScreenTestCase {
    /**
     * Returns the first row whose text contains the given text, or null if no row does. Every
     * child of the list is cast to TextView.
     */
    public TextView row(NetworkHistoryPage page, String text) {
        LinearLayout list = page.listAdapter.container;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void historyIsListedBackedUpPreviewedAndRestored() throws Exception {
        signIn("jan@example.org", "Jan");
        Network network = casa.domain.createNetwork();
        network.name = "Gallery";
        // The network is created on the cloud before it is added to the local domain.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.createNetwork(network, cb)));
        casa.domain.addNetwork(network);
        Site site = new Site(casa.domain);
        site.siteName = "Museum";
        code(cb -> cloud.createSite(site, cb));
        code(cb -> cloud.attachNetwork(network, site, cb));
        // The network is given the admin role and its page is shown before the setup menu is
        // opened.
        network.role = AccessRole.RoleAdmin;
        casa.ui.showNetworkPage(network, false);
        idle();

        tap(openMore(), "setup");
        UpgradePage setup = (UpgradePage) top();
        tap(setup, "backups");
        NetworkHistoryPage history = (NetworkHistoryPage) top();
        // The history list fills in asynchronously, so the test waits for the create-backup row to
        // appear.
        await(() -> row(history, casa.getString(R.string.networkHistory_createBackup)) != null);

        row(history, casa.getString(R.string.networkHistory_createBackup)).performClick();
        idle();
        // The backup's name comes from the text typed into the dialog.
        answer("before the party", DialogInterface.BUTTON_POSITIVE);
        await(() -> row(history, "before the party") != null);
        // The server records one history entry for the network.
        assertEquals(1, server.networks.get(network.id).history.size());

        // the network changes after the backup; the backup shows it as it was
        network.name = "Gallery 2";
        row(history, "before the party").performClick();
        idle();
        // restoreView shows the backup without restoring it.
        dialog().findViewById(R.string.networkHistory_restoreView).performClick();
        await(() -> top() instanceof MainFragment && ((MainFragment) top()).unitSource != null);
        // The preview opens the main page on a demo unit source.
        assertTrue(((MainFragment) top()).unitSource.isDemo());
        casa.onBackPressed();
        await(() -> row(history, "before the party") != null);
        row(history, "before the party").performClick();
        idle();
        dialog().findViewById(R.string.networkHistory_restoreRestore).performClick();
        // Restoring brings back the name the network had when it was backed up.
        await(() -> "Gallery".equals(network.name));
    }
}

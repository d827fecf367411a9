/*
 * Tests the site screens against the cloud server kept by ScreenTestCase. Each test signs users
 * in, often sets up sites and networks straight through the cloud client, then taps through the
 * pages. It then waits until the server's maps, the app's model and the texts shown all agree.
 * Server calls finish asynchronously, so checks after a tap go through await rather than a plain
 * assert. newNetwork, shown and main are helpers the tests share.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import app.cloud.callback.ResultCode;
import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Network;
import app.model.NetworkType;
import app.model.Site;
import app.ui.handlers.BasePage;
import app.ui.handlers.EmailInvitePage;
import app.ui.handlers.MainFragment;
import app.ui.handlers.NetworkListPage;
import app.ui.handlers.SiteListPage;
import app.ui.handlers.SitePage;
import app.ui.handlers.UnitEditPage;
import app.ui.handlers.UserPrivilegesFragment;
import cloud.CloudServer;
import veldenia.ambi.StartAppTest;
import veldenia.tridonic.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SitesScreenTest extends ScreenTestCase {
    /**
     * A network of this app, made in the cloud; an open one may be put into a site.
     */
    public Network newNetwork(String name) {
        Network network = casa.domain.createNetwork();
        network.name = name;
        network.networkType = NetworkType.NetworkTypeOpen;
        // The network is created on the server first and joins the app's domain only after that
        // call returns ResultOk.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.createNetwork(network, cb)));
        casa.domain.addNetwork(network);
        return network;
    }

    /**
     * The texts the page shows; none while it has no view.
     */
    public static List<String> shown(BasePage page) {
        List<String> texts = new ArrayList<>();
        if (page != null && page.getView() != null) {
            // A page without a view yields an empty list, so an await on its texts just keeps
            // polling.
            StartAppTest.visibleTexts(page.getView(), texts);
        }
        return texts;
    }

    public MainFragment main() {
        // Looked up anew on each call because the main fragment can be replaced, which the
        // networks-tab test checks with main() != main.
        return (MainFragment) casa.getSupportFragmentManager().findFragmentByTag("MainPage");
    }

    @Test
    public void sitesAreAddedListedRefreshedAndOpened() throws Exception {
        signIn("gil@example.org", "Gil");
        tap(openMore(), "sites");
        SiteListPage list = (SiteListPage) top();

        tap(list, "add");
        SitePage add = (SitePage) top();
        add.nameField.setText("Lake House");
        tap(add, "done");
        // Saving is asynchronous: the wait ends once the list page is back on top and the list
        // holds one site.
        await(() -> top() == list && SiteListPage.getSites().size() == 1);
        Site site = SiteListPage.getSites().get(0);
        assertEquals("Lake House", site.siteName);
        assertTrue(server.sites.containsKey(site.id));

        // renamed on the server: refresh shows it
        server.sites.get(site.id).json.put("name", "Lake Villa");
        tap(list, "refresh");
        // Besides the new name, the wait needs a row tagged with the site object in the list's
        // view, so the rows have been rebuilt.
        await(() -> !SiteListPage.getSites().isEmpty() && "Lake Villa".equals(SiteListPage.getSites().get(0).siteName)
                && list.getView() != null && list.getView().findViewWithTag(SiteListPage.getSites().get(0)) != null);

        // the site's page lists its networks with this admin's role
        Network pier = newNetwork("Pier");
        // Pier is attached through the cloud client, not the UI, so only the site page's own load
        // can show it.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.attachNetwork(pier, site, cb)));
        tap(list, SiteListPage.getSites().get(0));
        await(() -> top() instanceof SitePage);
        assertEquals("Lake Villa", ((SitePage) top()).site.siteName);
        assertEquals(AccessRole.RoleAdmin, ((SitePage) top()).site.networks.get(0).role);
    }

    @Test
    public void aNetworkAttachedFromTheSitePageIsListedOnce() throws Exception {
        signIn("kim@example.org", "Kim");
        Site site = newSite("Barn");
        Network loft = newNetwork("Loft");

        tap(openMore(), "sites");
        tap(top(), SiteListPage.getSites().get(0));
        await(() -> top() instanceof SitePage);
        // The networks row is found by a view id equal to the string resource
        // R.string.site_networksTitle.
        tapId(top(), R.string.site_networksTitle);
        NetworkListPage list = (NetworkListPage) top();
        tap(list, "add");
        // Rows of the picker are tagged with Network objects, so tapping with loft as the tag
        // picks that network.
        tap(top(), loft);
        await(() -> top() == list && shown(list).contains("Loft"));
        assertEquals(site.id, server.networks.get(loft.id).siteId);
        // Loft must appear exactly once in the shown texts, and the site model must hold one
        // network.
        assertEquals(1, Collections.frequency(shown(list), "Loft"));
        assertEquals(1, list.site.networks.size());
    }

    @Test
    public void theNetworksTabShowsTheSiteAndAttachesAndOpensItsNetworks() throws Exception {
        signIn("jan@example.org", "Jan");
        Site site = newSite("Mill");
        Network hall = newNetwork("Hall");
        Network annex = newNetwork("Annex");
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.attachNetwork(hall, site, cb)));
        casa.ui.showNetworkPage(hall, false);
        idle();
        MainFragment main = main();
        main.navigation.setSelectedItemId(6001);
        // Only Hall is attached so far, so the tab shows exactly that one name.
        await(() -> shown(main.getNetworkPage()).equals(Arrays.asList("Hall")));

        // in edit mode add picks a network of the app, which is attached to the site
        tap(main.getNetworkPage(), "edit");
        tap(main.getNetworkPage(), "add");
        tap(top(), annex);
        await(() -> shown(main.getNetworkPage()).equals(Arrays.asList("Hall", "Annex")));
        assertEquals(site.id, server.networks.get(annex.id).siteId);
        // assertSame checks that the app's existing Annex object got the site, not some other
        // copy.
        assertSame(site, annex.site);

        // a tap on a network opens it on the Lamps tab
        tap(main.getNetworkPage(), "done");
        UnitEditPage grid = main.getNetworkPage();
        // Item 1 is Annex, following the Hall, Annex order awaited above; its label opens the
        // network.
        grid.adapter.getItems().get(1).label.performClick();
        // The tap replaces the main fragment, so the wait compares a fresh lookup with the old one
        // and needs the new fragment's unit page.
        await(() -> main() != main && main().getUnitPage() != null);
        assertSame(annex, main().unitSource);
        assertEquals(1, main().curIndex);
        assertSame(annex, main().getUnitPage().network);
    }

    @Test
    public void anAdminInvitesAUser() throws Exception {
        signIn("ida@example.org", "Ida");
        // Both accounts exist on the server before the invite, so findUser below can return Ida's
        // record.
        signIn("hal@example.org", "Hal");
        Site site = newSite("Depot");

        // invite ida by e-mail from the site's page
        tap(openMore(), "sites");
        tap(top(), SiteListPage.getSites().get(0));
        await(() -> top() instanceof SitePage);
        tapId(top(), R.string.site_invite);
        EmailInvitePage invite = (EmailInvitePage) top();
        tap(invite, "add");
        answer("ida@example.org", DialogInterface.BUTTON_POSITIVE);
        CloudServer.User ida = server.findUser("ida@example.org");
        // the page shows her access once the list holds her
        await(() -> server.sites.get(site.id).acl.containsKey(ida.uuid) && dialog().findViewById(android.R.id.message) != null
                && ((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Ida Test: "));
    }

    @Test
    public void aUserDropsHisOwnAccessToASite() throws Exception {
        signIn("xia@example.org", "Xia");
        signIn("wes@example.org", "Wes");
        String wes = server.findUser("wes@example.org").uuid;
        Site site = newSite("Depot");
        // Xia gets a role on Depot through the cloud client and is then signed in, so the
        // privileges page lists Depot for her; the sign-in result is not checked.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.setRole(site, null, "xia@example.org", cb)));
        code(cb -> cloud.loginUser("xia@example.org", "secret", cb));

        tap(openMore(), "privileges");
        UserPrivilegesFragment privileges = (UserPrivilegesFragment) top();
        assertTrue(shown(privileges).contains("Depot"));
        AccessControl acl = casa.domain.user.sites.get(0);
        // Each row is tagged with its AccessControl entry; the long press opens a dialog whose
        // delete button has the view id R.string.btn_delete.
        privileges.getView().findViewWithTag(acl).performLongClick();
        idle();
        dialog().findViewById(R.string.btn_delete).performClick();
        String xia = server.findUser("xia@example.org").uuid;
        await(() -> !server.sites.get(site.id).acl.containsKey(xia) && !shown(privileges).contains("Depot"));
        // Only Xia's entry goes; Wes's stays on the server.
        assertTrue(server.sites.get(site.id).acl.containsKey(wes));
        assertTrue(casa.domain.user.sites.isEmpty());
    }
}

package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import app.cloud.callback.ResultCode;
import app.model.AccessControl;
import app.model.Site;
import app.ui.handlers.EmailInvitePage;
import app.ui.handlers.SiteListPage;
import app.ui.handlers.SitePage;
import app.ui.handlers.UserPrivilegesFragment;
import cloud.CloudServer;
import veldenia.tridonic.R;

import org.junit.Test;

public class SitesScreenTest extends ScreenTestCase {
    @Test
    public void sitesAreAddedListedRefreshedAndOpened() throws Exception {
        signIn("gil@example.org", "Gil");
        tap(openMore(), "sites");
        SiteListPage list = (SiteListPage) top();

        tap(list, "add");
        SitePage add = (SitePage) top();
        add.nameField.setText("Lake House");
        tap(add, "done");
        await(() -> top() == list && SiteListPage.getSites().size() == 1);
        Site site = SiteListPage.getSites().get(0);
        assertEquals("Lake House", site.siteName);
        assertEquals(1, server.sites.size());

        // renamed on the server: refresh shows it
        server.sites.values().iterator().next().json.put("name", "Lake Villa");
        tap(list, "refresh");
        await(() -> !SiteListPage.getSites().isEmpty() && "Lake Villa".equals(SiteListPage.getSites().get(0).siteName)
                && list.getView() != null && list.getView().findViewWithTag(SiteListPage.getSites().get(0)) != null);

        tap(list, SiteListPage.getSites().get(0));
        await(() -> top() instanceof SitePage);
        assertEquals("Lake Villa", ((SitePage) top()).site.siteName);
    }

    @Test
    public void usersAreInvitedAndPrivilegesDeleted() throws Exception {
        signIn("hal@example.org", "Hal");
        String hal = server.findUser("hal@example.org").uuid;
        Site site = new Site(casa.domain);
        site.siteName = "Depot";
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.createSite(site, cb)));
        signIn("ida@example.org", "Ida");
        code(cb -> cloud.loginUser("hal@example.org", "secret", cb));

        // invite ida by e-mail from the site's page
        tap(openMore(), "sites");
        tap(top(), SiteListPage.getSites().get(0));
        await(() -> top() instanceof SitePage);
        tapId(top(), R.string.site_invite);
        EmailInvitePage invite = (EmailInvitePage) top();
        tap(invite, "add");
        answer("ida@example.org", DialogInterface.BUTTON_POSITIVE);
        CloudServer.User ida = server.findUser("ida@example.org");
        await(() -> server.sites.get(site.id).acl.containsKey(ida.uuid));

        // ida drops her access to the site from her privileges
        for (int i = 0; i < 3; i++) {
            casa.onBackPressed();
            idle();
        }
        code(cb -> cloud.loginUser("ida@example.org", "secret", cb));
        tap(openMore(), "privileges");
        UserPrivilegesFragment privileges = (UserPrivilegesFragment) top();
        AccessControl acl = casa.domain.user.sites.get(0);
        View row = privileges.getView().findViewWithTag(acl);
        row.performLongClick();
        idle();
        dialog().findViewById(R.string.btn_delete).performClick();
        await(() -> !server.sites.get(site.id).acl.containsKey(ida.uuid));
        assertTrue(server.sites.get(site.id).acl.containsKey(hal));
    }
}

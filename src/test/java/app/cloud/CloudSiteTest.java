/*
 * Covers the CloudConnector's network, site and role calls. Each test signs in first; newNetwork
 * creates a network in the cloud and adds it to the domain, and the inherited newSite creates a
 * site. The tests then check both the local model objects that the callbacks update and the
 * server's own records.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.cloud.callback.ResultCode;
import app.model.AccessControl;
import app.model.AccessRole;
import app.model.Network;
import app.model.NetworkStatus;
import app.model.Site;
import app.model.UserAccount;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class CloudSiteTest extends CloudTestCase {
    public Network newNetwork(String name) {
        Network network = casa.domain.createNetwork();
        network.name = name;
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.createNetwork(network, cb)));
        casa.domain.addNetwork(network);
        return network;
    }

    @Test
    public void networksAreCreatedSyncedFetchedAttachedAndRemoved() throws Exception {
        signIn("carl@example.org", "Carl");
        Network network = newNetwork("Office");
        assertNotNull(network.session);

        network.name = "Office 2";
        // A sync at the network's own revision must return status MERGED and revision 2 after this
        // one change.
        JSONObject merge = (JSONObject) call(cb -> cloud.syncNetwork(network, network.revision, network.toJson(), cb))[1];
        assertEquals("MERGED", merge.getString("status"));
        assertEquals(2, merge.getInt("revision"));
        // updateNetwork overwrites local fields with the cloud copy, so the name set locally to
        // stale goes back to Office 2.
        network.name = "stale";
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.updateNetwork(network, cb)));
        assertEquals("Office 2", network.name);

        Site site = newSite("Campus");
        // Attaching gives the network a cloudId and adds it to the site's networks; listNetworks
        // must then set its siteId to the site's id.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.attachNetwork(network, site, cb)));
        assertNotNull(network.cloudId);
        assertTrue(site.networks.contains(network));
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.listNetworks(site.id, cb)));
        assertEquals(site.id, network.siteId);
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.detachNetwork(network, cb)));
        assertFalse(site.networks.contains(network));

        // After removal, updateNetwork must report ResultNotFound and mark the network
        // NetworkStatusNotFound.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.removeNetwork(network, cb)));
        assertEquals(ResultCode.ResultNotFound, code(cb -> cloud.updateNetwork(network, cb)));
        assertEquals(NetworkStatus.NetworkStatusNotFound, network.status);
    }

    @Test
    public void sitesAreCreatedModifiedListedAndRemoved() throws Exception {
        UserAccount user = signIn("dora@example.org", "Dora");
        Site site = newSite("Villa");
        // The creator holds RoleAdmin on the new site, found by its id in the user's site list.
        assertEquals(AccessRole.RoleAdmin, UserAccount.findByKey(site.id, user.sites).role);

        site.siteName = "Villa Nova";
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.modifySite(site, cb)));
        // refreshSites reloads the user's site list, so its first entry carries the new name, and
        // its extension holds the Site object that removeSite takes.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.refreshSites(user, cb)));
        assertEquals("Villa Nova", casa.domain.user.sites.get(0).name);

        Site listed = (Site) casa.domain.user.sites.get(0).extension;
        // Removing a site needs the account password: "wrong" is refused, while "secret", the one
        // signIn sets, removes the site on the server and from the user's list.
        assertEquals(ResultCode.ResultForbidden, code(cb -> cloud.removeSite(listed, "wrong", cb)));
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.removeSite(listed, "secret", cb)));
        assertFalse(server.sites.containsKey(site.id));
        assertTrue(casa.domain.user.sites.isEmpty());
    }

    @Test
    public void rolesAreSetChangedListedAndDeleted() throws Exception {
        signIn("fred@example.org", "Fred");
        // Eve signs in last, so she is the current user and creates and holds the site and the
        // network; Fred only has an account.
        UserAccount eve = signIn("eve@example.org", "Eve");
        Site site = newSite("Shop");
        Network network = newNetwork("Shop floor");

        assertEquals(ResultCode.ResultOk, code(cb -> cloud.setRole(site, null, "fred@example.org", cb)));
        // getAcls returns two entries, and index 1 is taken to be Fred, who has RoleUser from the
        // setRole call.
        List<AccessControl> users = (List<AccessControl>) call(cb -> cloud.getAcls(site.id, null, cb))[1];
        assertEquals(2, users.size());
        AccessControl fred = users.get(1);
        assertEquals("Fred Test", fred.name);
        assertEquals(AccessRole.RoleUser, fred.role);
        // The server's site ACL maps a user's uuid to a number: after the change to RoleManager it
        // stores 2, and the network's default role below is stored as 1.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.modifyRole(null, fred, AccessRole.RoleManager, "fred@example.org", cb)));
        assertEquals(Integer.valueOf(2), server.sites.get(site.id).acl.get(server.findUser("fred@example.org").uuid));
        // Deleting Fred's ACL must leave a single entry on the site.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.deleteSiteAcl(fred, "fred@example.org", null, cb)));
        assertEquals(1, server.sites.get(site.id).acl.size());

        assertEquals(ResultCode.ResultOk, code(cb -> cloud.setRole(null, network, "fred@example.org", cb)));
        assertEquals(Integer.valueOf(1), server.networks.get(network.id).acl.get(server.findUser("fred@example.org").uuid));
        // Eve leaves her own network
        AccessControl netAcl = new AccessControl(network.id, network.name, AccessRole.RoleAdmin);
        eve.networks.add(netAcl);
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.deleteNetworkRole(netAcl, cb)));
        assertFalse(server.networks.get(network.id).acl.containsKey(eve.id));
        assertTrue(eve.networks.isEmpty());
    }
}

/*
 * Parses an account JSON into sites and networks with roles and links each entry to the network
 * held by the domain. Also checks that toJson round-trips to an equal account, that removeNetwork
 * drops the matching entry, and that JSON with only a uuid gives null.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Test
    public void accountJsonGivesSitesNetworksAndRoles() throws Exception {
        Domain domain = ModelFixture.start().domain;
        // Role 2 maps to RoleManager and 1 to RoleUser, while 9, outside the known roles, loads as
        // RoleDenied.
        UserAccount account = UserAccount.fromJson(new JSONObject("{\"email\":\"a@b.c\",\"uuid\":\"u1\",\"session\":\"s\","
                + "\"sites\":[{\"id\":\"s1\",\"name\":\"Tower\",\"role\":2,\"networks\":[{\"id\":\"n1\",\"name\":\"Hall\"}]}],"
                + "\"networks\":[{\"id\":\"n2\",\"name\":\"Home\",\"role\":1},{\"id\":\"n3\",\"role\":9}]}"), domain);
        domain.user = account;

        AccessControl siteAccess = account.sites.get(0);
        // Each access entry's extension holds its model object: a Site for a site, a Network for a
        // network.
        Site site = (Site) siteAccess.extension;
        assertEquals(AccessRole.RoleManager, site.getRole());
        Network hall = domain.findNetwork("n1");
        assertSame(hall, site.networks.get(0));
        assertSame(site, hall.site);
        assertSame(domain.findNetwork("n2"), account.networks.get(0).extension);
        assertEquals(AccessRole.RoleUser, account.networks.get(0).role);
        assertEquals(AccessRole.RoleDenied, account.networks.get(1).role);
        assertTrue(AccessRole.RoleAdmin.atLeast(AccessRole.RoleManager));

        UserAccount again = UserAccount.fromJson(account.toJson(), domain);
        assertEquals(account, again);
        // Removal is given a new AccessControl with the id "n2", not the stored object, and one
        // entry remains.
        account.removeNetwork(new AccessControl("n2", null, AccessRole.RoleUser));
        assertEquals(1, account.networks.size());
        assertNull(UserAccount.fromJson(new JSONObject("{\"uuid\":\"u2\"}"), domain));
    }
}

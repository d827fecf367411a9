/*
 * Drives account and e-mail login calls through the app's CloudConnector and checks the results
 * both in the app and on the server. The first test creates, edits, resets and removes an account,
 * using the password the server mails out. The second logs in to a network by e-mail on a phone
 * whose network list was cleared, logs in again to get a fresh session, and sends a reset from the
 * click listener.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.cloud.callback.EmailLoginRequest;
import app.cloud.callback.ResultCode;
import app.model.AccessRole;
import app.model.Network;
import app.model.ResetPasswordClickListener;
import app.model.UserAccount;

import org.junit.Test;

public class CloudAccountTest extends CloudTestCase {
    @Test
    public void accountIsCreatedChangedResetAndRemoved() throws Exception {
        UserAccount user = signIn("ann@example.org", "Ann");
        assertEquals("Ann", user.first);
        assertNotNull(user.session);

        user.first = "Anna";
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.modifyUser(user, cb)));
        assertEquals("Anna", server.findUser("ann@example.org").profile.getString("firstName"));

        // A reset for a known address succeeds and mails a new password, while an unknown address
        // fails; since the last mail is read after the failed reset, that reset must send no mail.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.resetUserPassword("ann@example.org", cb)));
        assertEquals(ResultCode.ResultFailed, code(cb -> cloud.resetUserPassword("nobody@example.org", cb)));
        String mailed = server.mails.get(server.mails.size() - 1).getString("password");

        // After the reset, the sign-up password "secret" is refused with ResultForbidden; only the
        // mailed password removes the account, and logging in with it afterwards fails.
        assertEquals(ResultCode.ResultForbidden, code(cb -> cloud.removeUser(user, "secret", cb)));
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.removeUser(user, mailed, cb)));
        assertNull(server.findUser("ann@example.org"));
        assertEquals(ResultCode.ResultFailed, code(cb -> cloud.loginUser("ann@example.org", mailed, cb)));
    }

    @Test
    public void networkLoginByEmailAndPasswordReset() throws Exception {
        signIn("bob@example.org", "Bob");
        Network created = casa.domain.createNetwork();
        created.name = "Home";
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.createNetwork(created, cb)));

        // another phone: the network is known by e-mail login only
        casa.domain.networks.clear();
        // The e-mail login must refill casa.domain with the account's networks, so that
        // findNetwork returns the cleared network with its name and RoleAdmin.
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.checkConnection(new EmailLoginRequest(cloud, "bob@example.org", "secret", cb))));
        Network network = casa.domain.findNetwork(created.id);
        assertEquals("Home", network.name);
        assertEquals(AccessRole.RoleAdmin, network.role);
        // cloudUsername is set before login, and the login must replace the session that the
        // e-mail login stored.
        network.cloudUsername = "bob@example.org";
        String session = network.session;
        assertEquals(ResultCode.ResultOk, code(cb -> cloud.login(network, cb)));
        assertTrue(!session.equals(network.session));
        assertEquals(ResultCode.ResultFailed, code(cb -> cloud.checkConnection(new EmailLoginRequest(cloud, "bob@example.org", "wrong", cb))));

        int mails = server.mails.size();
        EditText email = new EditText(casa);
        email.setText("bob@example.org");
        // The listener reads the address from the EditText and is called with null and 0; the test
        // only waits for one more mail on the server.
        new ResetPasswordClickListener(network, email, null).onClick(null, 0);
        await(() -> server.mails.size() == mails + 1);
    }
}

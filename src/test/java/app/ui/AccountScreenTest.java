/*
 * Drives the account page against the test server through creating an account, being refused a
 * duplicate, logging in and deleting the account. A second test checks that resetting the app
 * removes networks, their files and the signed-in user.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import app.model.Network;
import app.ui.handlers.AccountPage;
import app.ui.handlers.MoreFragment;
import veldenia.tridonic.R;

import org.junit.Test;

public class AccountScreenTest extends ScreenTestCase {
    @Test
    public void accountIsCreatedLoggedInAndDeleted() {
        MoreFragment more = openMore();
        tap(more, "account");
        AccountPage page = (AccountPage) top();
        page.emailField.setText("fay@example.org");
        page.passwordField.setText("secret");
        tapId(page, R.string.account_create);
        // Creating an account both registers the user on the server and signs the app in.
        await(() -> server.findUser("fay@example.org") != null && casa.domain.user != null);
        assertEquals("fay@example.org", casa.domain.user.email);

        // a second phone: the e-mail can't make another account, the page says it exists
        casa.domain.setAccount(null);
        idle();
        // setupViews rebuilds the page for the signed-out state before the fields are filled in
        // again.
        page.setupViews();
        page.emailField.setText("fay@example.org");
        page.passwordField.setText("other");
        tapId(page, R.string.account_create);
        await(() -> dialog() != null && casa.getString(R.string.user_create_failed_exists).equals(
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
        dialog().dismiss();

        // it logs in with the account
        page.setupViews();
        page.emailField.setText("fay@example.org");
        page.passwordField.setText("secret");
        tapId(page, R.string.btn_login);
        await(() -> casa.domain.user != null && page.user != null);
        // A login leaves the user with a session.
        assertNotNull(casa.domain.user.session);

        tapId(page, R.string.btn_delete);
        // Deleting asks for the password in a dialog, and confirming removes the account from the
        // server and signs the app out.
        answer("secret", DialogInterface.BUTTON_POSITIVE);
        await(() -> server.findUser("fay@example.org") == null && casa.domain.user == null);
    }

    @Test
    public void resetWipesTheApp() {
        Network network = casa.domain.createNetwork();
        network.name = "Cellar";
        casa.domain.addNetwork(network);
        // Saving gives the reset a network file to remove.
        network.save();
        assertTrue(network.getFile().exists());

        tap(openMore(), "reset");
        confirm();
        // The reset clears the network list, the saved file and the signed-in user.
        assertTrue(casa.domain.getNetworks().isEmpty());
        assertTrue(!network.getFile().exists());
        assertNull(casa.domain.user);
    }
}

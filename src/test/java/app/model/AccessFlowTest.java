/*
 * Checks a network's access dialogs and callbacks. A password held in the key store unlocks its
 * role through the password prompt. A failed login's dialog offers a reset form filled with the
 * account's e-mail. A merge reply that carries a role but no status still sets the role and
 * completes the pending callback.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.cloud.callback.ResultCode;
import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class AccessFlowTest {
    @Test
    public void passwordFromTheKeyStoreGrantsItsRole() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        // Stores the password "secret" in the key store for the manager role.
        network.keyStore.setKey(new byte[16], "secret", AccessRole.RoleManager, "Manager", null);
        // A one-element array lets the lambda record the result.
        boolean[] result = new boolean[1];
        network.requestAccess(false, AccessRole.RoleManager, 1, ok -> result[0] = ok, false);
        // The prompt is posted to the main looper, so the looper is idled before the dialog is
        // looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(android.R.id.edit)).setText("secret");
        // The positive button submits the typed password; the looper is idled again so the
        // callback can run.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(result[0]);
        assertEquals(AccessRole.RoleManager, network.role);
    }

    @Test
    public void loginFailureOffersAPasswordResetForTheAccount() {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        new LoginResultCallback(network, null, "a@b.c").onResult(ResultCode.ResultUnauthorized, null);
        ShadowLooper.idleMainLooper();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        // The failure dialog's neutral button opens the reset dialog.
        failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("a@b.c", ((EditText) reset.findViewById(android.R.id.edit)).getText().toString());
    }

    @Test
    public void mergeReplyWithoutAStatusStillSetsTheRole() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        network.revision = 4;
        boolean[] result = new boolean[1];
        network.pendingCallback = ok -> result[0] = ok;
        // The reply's revision 9 is not applied, so the network keeps 4, while role 3 loads as
        // RoleAdmin.
        new NetworkMergeCallback(network).onResult(ResultCode.ResultOk, new JSONObject("{\"revision\":9,\"role\":3}"));
        assertEquals(4, network.revision);
        assertEquals(AccessRole.RoleAdmin, network.role);
        assertTrue(result[0]);
        // The pending callback is cleared once it has been called.
        assertNull(network.pendingCallback);
    }
}

/*
 * Tests the NFC add page: with NFC off it sends the user to the system's NFC settings; with NFC on
 * it takes foreground dispatch for the running activity while shown and gives it up on back; a tag
 * intent delivered to the app reaches the page, which reports that it cannot read it. startApp is
 * overridden so the shadowed NFC hardware and feature exist before the app starts. openNfcPage
 * sets the adapter's state, shows an admin network named "Hall" and opens its nfc entry.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import app.model.AccessRole;
import app.model.Network;
import app.ui.handlers.DolphinFragment;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

public class NfcAddScreenTest extends ScreenTestCase {
    @Override
    @Before
    public void startApp() {
        // Set before super.startApp, so the app finds NFC hardware when it starts and
        // casa.nfcAdapter is available below.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        super.startApp();
    }

    public DolphinFragment openNfcPage(boolean nfcOn) {
        // Set before the page opens, since the on or off case is decided as it is shown.
        shadowOf(casa.nfcAdapter).setEnabled(nfcOn);
        Network network = casa.domain.createNetwork();
        network.name = "Hall";
        network.role = AccessRole.RoleAdmin;
        casa.domain.addNetwork(network);
        casa.ui.showNetworkPage(network, false);
        idle();
        tap(openMore(), "setup");
        tap(top(), "nfc");
        DolphinFragment page = (DolphinFragment) top();
        assertSame(network, page.gateway);
        return page;
    }

    @Test
    public void nfcOffOpensItsSettings() {
        openNfcPage(false);
        // With NFC off, the page starts the system NFC settings screen.
        Intent settings = shadowOf(casa).getNextStartedActivity();
        assertEquals("android.settings.NFC_SETTINGS", settings.getAction());
    }

    @Test
    public void nfcOnSendsTagsToTheAppWhileShown() {
        openNfcPage(true);
        ShadowNfcAdapter adapter = shadowOf(casa.nfcAdapter);
        // Foreground dispatch is enabled for the app's activity, with an intent aimed at Casa.
        assertSame(casa, adapter.getEnabledActivity());
        Intent tags = shadowOf(adapter.getIntent()).getSavedIntent();
        assertEquals(Casa.class.getName(), tags.getComponent().getClassName());
        casa.onBackPressed();
        idle();
        // Leaving the page disables dispatch for the same activity.
        assertSame(casa, adapter.getDisabledActivity());
    }

    @Test
    public void aTagHeldToThePhoneReachesThePageWhichSaysItCantReadIt() {
        openNfcPage(true);
        // the system fills the page's dispatch intent with the tag and brings it to the running app
        Intent tag = new Intent(shadowOf(shadowOf(casa.nfcAdapter).getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{4, 0x1f, 0x2e, 0x3d});
        // Delivered as a new intent to the running activity, as the system does for foreground
        // dispatch.
        controller.newIntent(tag);
        idle();
        assertEquals(casa.getString(R.string.dolphin_unreadable),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // Confirming the message also closes the NFC page.
        assertFalse(top() instanceof DolphinFragment);
    }
}
